/*
 * Holds text fields for one scheduled reminder: vaccination and immunization names with their
 * times, free-form notes, and a list of strings in translation_path. Every accessor simply reads
 * or replaces one field with no validation.
 */
package com.galvovex.model.Response;

import java.util.List;

public class ScheduledReminderResponse {

    private String vaccination_name;
    private String notes;
    private String immunization_name;

    /**
     * Both time fields stay as raw strings, so any date parsing is left to whoever reads them.
     */
    private String immunization_time;

    private String vaccination_time;

    /**
     * Explicitly starts null, so getTranslation_path returns null, not an empty list, until it is
     * set.
     */
    private List<String> translation_path = null;

    public String getVaccination_name() {
        return vaccination_name;
    }

    public void setVaccination_name(String vaccination_name) {
        this.vaccination_name = vaccination_name;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getImmunization_name() {
        return immunization_name;
    }

    public void setImmunization_name(String immunization_name) {
        this.immunization_name = immunization_name;
    }

    public String getImmunization_time() {
        return immunization_time;
    }

    public void setImmunization_time(String immunization_time) {
        this.immunization_time = immunization_time;
    }

    public String getVaccination_time() {
        return vaccination_time;
    }

    public void setVaccination_time(String vaccination_time) {
        this.vaccination_time = vaccination_time;
    }

    public List<String> getTranslation_path() {
        return translation_path;
    }

    public void setTranslation_path(List<String> translation_path) {
        this.translation_path = translation_path;
    }

}
