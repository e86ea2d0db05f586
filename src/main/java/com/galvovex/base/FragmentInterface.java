/*
 * Defines the layout, view setup, UI refresh, listeners, title and tag of a fragment.
 */
package com.galvovex.base;

import android.view.View;

public interface FragmentInterface {
    int getFragmentLayout();
    void initView(View v);
    void updateUI();
    void setUICallbacks();
    String getPageTitle();
    String getTag();
}
