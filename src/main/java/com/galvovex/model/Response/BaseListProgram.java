/*
 * Holds a success flag and a message, each read through its own getter.
 */
package com.galvovex.model.Response;

public class BaseListProgram {
    private boolean success;
    private String message;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
