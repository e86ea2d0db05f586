/*
 * Holds one boolean bookmark flag, false by default, which is read through a getter named
 * is_bookmark().
 */
package com.galvovex.model.Request;

public class SetBookmarkRequest {
    private boolean is_bookmark;

    public boolean is_bookmark() {
        return is_bookmark;
    }

    public void setIs_bookmark(boolean is_bookmark) {
        this.is_bookmark = is_bookmark;
    }
}
