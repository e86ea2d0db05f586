/*
 * Pairs a success flag with a list of ClinicDetailModel entries; the list reads null when absent.
 */
package com.galvovex.model.Response;

import java.util.List;

public class ClinicDetailSearchResponse {
    private boolean success;
    private List<ClinicDetailModel> clinic;

    public boolean isSuccess() {
        return success;
    }

    public List<ClinicDetailModel> getClinic() {
        return clinic;
    }
}
