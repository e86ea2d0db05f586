/*
 * Wrapper whose single field holds the grouped ImmunizationsResponse, or null when that field is
 * absent.
 */
package com.galvovex.model.Response.immunization;

public class ImmunizationBaseResponse {
    private ImmunizationsResponse immunitazions;

    public ImmunizationsResponse getImmunitazions() {
        return immunitazions;
    }
}
