/*
 * Holds only a date-taken value, kept as a raw String and never parsed here.
 */
package com.galvovex.model.Request;

public class ManageVaccineRequest {
    private String date_taken;

    public String getDate_taken() {
        return date_taken;
    }

    public void setDate_taken(String date_taken) {
        this.date_taken = date_taken;
    }
}
