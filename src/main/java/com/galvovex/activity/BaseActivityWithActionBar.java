package com.galvovex.activity;

import android.support.v7.widget.Toolbar;

/**
 * Base for the form screens, which put their own Toolbar in as the support action bar. The page
 * title is the one of the action bar views inside that Toolbar, so the Toolbar's own is hidden.
 */
public abstract class BaseActivityWithActionBar extends BaseActivity {

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
}
