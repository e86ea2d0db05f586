/*
 * Holds one url string, which is null until set from outside.
 */
package com.galvovex.model.Response;

public class ShareRecordResponse {
    private String url;

    public String getUrl() {
        return url;
    }
}
