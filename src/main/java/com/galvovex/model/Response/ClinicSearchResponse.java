/*
 * Pairs an int status code with a list of ClinicModel entries, both read-only.
 */
package com.galvovex.model.Response;

import java.util.List;

public class ClinicSearchResponse {
    private int status;
    private List<ClinicModel> clinic;

    public int getStatus() {
        return status;
    }

    public List<ClinicModel> getClinic() {
        return clinic;
    }
}
