/*
 * Carries a single url string, null until setUrl assigns it.
 */
package com.galvovex.model.Response;

public class GetMedicalSummaryResponse {
    String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
