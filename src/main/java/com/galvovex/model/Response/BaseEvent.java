/*
 * Holds one success flag, false by default, read through getSuccess.
 */
package com.galvovex.model.Response;

public class BaseEvent {
    private boolean success;

    public boolean getSuccess() {
        return success;
    }
}
