package com.galvovex.activity;

/**
 * Base for the form screens, which put their own Toolbar in as the support action bar.
 */
public abstract class BaseActivityWithActionBar extends BaseActivity {
}
