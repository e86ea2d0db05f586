/*
 * Reports a single success flag, which reads false unless it is filled in.
 */
package com.galvovex.model.Response;

public class AcceptRequestFriend {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
