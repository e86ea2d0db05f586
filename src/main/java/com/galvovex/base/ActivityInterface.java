/*
 * Defines how an activity supplies its layout id, builds its views, refreshes its UI and attaches
 * listeners.
 */
package com.galvovex.base;

public interface ActivityInterface {
    int getLayout();
    void initView();
    void updateUI();
    void setUICallbacks();
}
