/*
 * Returns a single status String, null if it was never filled.
 */
package com.galvovex.model.Response;

public class CheckStatusAppResponse {
    private String status;

    public String getStatus() {
        return status;
    }
}
