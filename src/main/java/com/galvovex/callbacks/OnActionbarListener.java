/*
 * Receives taps on the select, left, right and second right action-bar icons.
 */
package com.galvovex.callbacks;

public interface OnActionbarListener {
    void onSelectIconClick();
    void onLeftIconClick();
    void onRightIconClick();
    void onRight2IconClick();
}
