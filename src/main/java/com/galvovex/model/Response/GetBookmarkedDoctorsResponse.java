/*
 * Wraps a list of SyncDoctorResponse entries in doctors, exposed through a plain getter and
 * setter.
 */
package com.galvovex.model.Response;

import java.util.List;

public class GetBookmarkedDoctorsResponse {
    private List<SyncDoctorResponse> doctors;

    public List<SyncDoctorResponse> getDoctors() {
        return doctors;
    }

    public void setDoctors(List<SyncDoctorResponse> doctors) {
        this.doctors = doctors;
    }
}
