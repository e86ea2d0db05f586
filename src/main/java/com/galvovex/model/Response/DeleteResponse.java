/*
 * Returns a message with two lists of DeleteRecordModelResponse entries, one under data and one
 * under failures; either list reads null when absent.
 */
package com.galvovex.model.Response;

import java.util.List;

public class DeleteResponse {
    private String message;
    private List<DeleteRecordModelResponse> data;
    private List<DeleteRecordModelResponse> failures;

    public String getMessage() {
        return message;
    }

    public List<DeleteRecordModelResponse> getData() {
        return data;
    }

    public List<DeleteRecordModelResponse> getFailures() {
        return failures;
    }
}
