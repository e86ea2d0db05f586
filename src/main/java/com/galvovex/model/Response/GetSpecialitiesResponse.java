/*
 * Wraps a list of SpecialityItemResponse entries named specialities; the getter hands back the
 * stored list reference itself.
 */
package com.galvovex.model.Response;

import java.util.List;

public class GetSpecialitiesResponse {
    List<SpecialityItemResponse> specialities;

    public List<SpecialityItemResponse> getSpecialities() {
        return specialities;
    }

    public void setSpecialities(List<SpecialityItemResponse> specialities) {
        this.specialities = specialities;
    }
}
