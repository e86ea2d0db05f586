/*
 * Wraps a list of vaccination delete entries under the field vaccinations; the list starts null
 * and is stored by reference.
 */
package com.galvovex.model.Request;

import java.util.List;

public class VaccinationDeleteRequest {
    List<VaccinationDeleteModel> vaccinations;

    public List<VaccinationDeleteModel> getVaccinations() {
        return vaccinations;
    }

    public void setVaccinations(List<VaccinationDeleteModel> vaccinations) {
        this.vaccinations = vaccinations;
    }
}
