/*
 * Exposes one message String through a getter, with no setter.
 */
package com.galvovex.model.Response;

public class CheckUserResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
