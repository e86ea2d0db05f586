/*
 * Exposes one message String, read-only, and supports Java serialization.
 */
package com.galvovex.model.Response;

import java.io.Serializable;

public class APIBaseResponse implements Serializable {
    private String message;

    public String getMessage() {
        return message;
    }
}
