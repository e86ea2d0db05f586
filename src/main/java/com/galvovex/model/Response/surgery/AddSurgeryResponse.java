/*
 * Result of adding a surgery: a success flag, a message and the returned SurgeryResponse. success
 * defaults to false and data is null when absent.
 */
package com.galvovex.model.Response.surgery;

public class AddSurgeryResponse {
    private boolean success;
    private String message;
    private SurgeryResponse data;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public SurgeryResponse getData() {
        return data;
    }
}
