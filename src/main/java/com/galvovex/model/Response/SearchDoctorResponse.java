/*
 * Pairs an integer count with a list of DoctorsListResponse entries; nothing here ties count to
 * the list's size, so the two can differ.
 */
package com.galvovex.model.Response;

import java.util.List;

public class SearchDoctorResponse {
    int count;
    List<DoctorsListResponse> doctors;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<DoctorsListResponse> getDoctors() {
        return doctors;
    }

    public void setDoctors(List<DoctorsListResponse> doctors) {
        this.doctors = doctors;
    }
}
