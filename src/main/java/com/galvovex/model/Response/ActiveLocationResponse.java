/*
 * Holds one success flag, false by default, read through getSuccess.
 */
package com.galvovex.model.Response;

public class ActiveLocationResponse {
    private boolean success;

    public boolean getSuccess() {
        return success;
    }
}
