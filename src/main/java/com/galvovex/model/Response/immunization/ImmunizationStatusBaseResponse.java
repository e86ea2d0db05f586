/*
 * Wraps one ImmunizationListResponse read from the data key, or null when that key is absent.
 */
package com.galvovex.model.Response.immunization;

public class ImmunizationStatusBaseResponse {
    private ImmunizationListResponse data;

    public ImmunizationListResponse getData() {
        return data;
    }
}
