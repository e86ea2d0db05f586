/*
 * Holds vaccination and immunization names and times, notes, and a translation_path, each with a
 * plain getter and setter.
 */
package com.galvovex.model;

public class Options {
    private String vaccination_name;
    private String immunization_name;
    /**
     * Times are kept as strings, so their format is whatever the source supplies and is not
     * checked here.
     */
    private String immunization_time;
    private String vaccination_time;
    /**
     * Typed as Object, so any value can be stored; callers must cast or inspect what
     * getTranslation_path returns.
     */
    private Object translation_path;
    /**
     * Every field starts null until its setter runs.
     */
    private String notes;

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

    public Object getTranslation_path() {
        return translation_path;
    }

    public void setTranslation_path(Object translation_path) {
        this.translation_path = translation_path;
    }
}
