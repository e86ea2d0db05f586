package com.galvovex.fragment;

import android.os.Bundle;

/**
 * Base for the pages shown under the host's action bar. Once the page has set up its bar, the
 * bar's title becomes the page title.
 */
public abstract class BaseFragmentWithActionBar extends BaseFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getBaseActivity().setActionBarTitle(getPageTitle());
    }
}
