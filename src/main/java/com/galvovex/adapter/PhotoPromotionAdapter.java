/*
 * Pager adapter that creates one PromotionPhotoFragment per URL and passes it the URL and its
 * index. setContent replaces the list and tells the pager to rebuild its pages.
 */
package com.galvovex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One PromotionPhotoFragment page per image URL.
 */
public class PhotoPromotionAdapter extends FragmentStatePagerAdapter {
    /**
     * Starts empty, so getCount is 0 until setContent is called.
     */
    private List<String> urls = new ArrayList<>();

    public PhotoPromotionAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Keeps the caller's list itself, and notifyDataSetChanged makes the pager re-read getCount
     * and its pages.
     */
    public void setContent(List<String> urls) {
        this.urls = urls;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return PromotionPhotoFragment.newInstance(urls.get(position), position);
    }

    @Override
    public int getCount() {
        return urls.size();
    }
}
