package com.galvovex.fragment.home;

import android.os.Bundle;

import com.galvovex.fragment.more.DetailContentFragment;

/**
 * Shows the page of an ad, whose URL is passed under HomeFragment.URL_ADS.
 */
public class DetailAdsFragment extends DetailContentFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString(HomeFragment.URL_ADS);
    }
}
