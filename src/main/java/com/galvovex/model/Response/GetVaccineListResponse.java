/*
 * Holds a list of VaccineModel entries in vaccinations, read and replaced whole through its
 * accessors.
 */
package com.galvovex.model.Response;

import java.util.List;

public class GetVaccineListResponse {
    List<VaccineModel> vaccinations;

    public List<VaccineModel> getVaccinations() {
        return vaccinations;
    }

    public void setVaccinations(List<VaccineModel> vaccinations) {
        this.vaccinations = vaccinations;
    }
}
