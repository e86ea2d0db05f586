/*
 * Wraps a single success flag that reads false unless it is set.
 */
package com.galvovex.model.Response;

public class BaseListEvent {
    private boolean success;

    public boolean getSuccess() {
        return success;
    }
}
