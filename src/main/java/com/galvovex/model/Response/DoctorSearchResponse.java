/*
 * Wraps an ArrayList of DoctorModel entries in a field named doctor, read and replaced whole.
 */
package com.galvovex.model.Response;

import java.util.ArrayList;

public class DoctorSearchResponse {
    ArrayList<DoctorModel> doctor;

    public ArrayList<DoctorModel> getDoctor() {
        return doctor;
    }

    public void setDoctor(ArrayList<DoctorModel> doctor) {
        this.doctor = doctor;
    }
}
