/*
 * Carries a single success flag, defaulting to false, with a getter.
 */
package com.galvovex.model.Response;

public class BaseReminder {
    private boolean success;

    public boolean getSuccess() {
        return success;
    }
}
