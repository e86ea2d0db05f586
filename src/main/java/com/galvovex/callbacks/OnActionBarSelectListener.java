/*
 * Receives delete, share and cancel taps from an action bar.
 */
package com.galvovex.callbacks;

public interface OnActionBarSelectListener {
    void onDeletionClick();
    void onSharingClick();
    void onCancelClick();
}
