/*
 * Holds one success flag, which is false unless set from outside.
 */
package com.galvovex.model.Response;

public class ShareDataResponse {
    private boolean success;

    public boolean getSuccess() {
        return success;
    }
}
