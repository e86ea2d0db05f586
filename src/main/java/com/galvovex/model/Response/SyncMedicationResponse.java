/*
 * Serializable medication entry tied to a profile and a drug, with dosage, frequency and duration
 * held as text alongside their units. Setters cover the editable parts: medical_record_id,
 * drug_id, resource_status, notes and both timestamps can only be read.
 */
package com.galvovex.model.Response;

import java.io.Serializable;

public class SyncMedicationResponse implements Serializable {
    private int id;
    private int profile_id;
    private String resource_status;
    /**
     * This is an Integer rather than an int, so an absent link stays null. Unboxing it into an int
     * throws NullPointerException, whereas drug_id simply defaults to 0.
     */
    private Integer medical_record_id;
    private int drug_id;
    private String name;
    /**
     * Dosage, frequency and duration are strings, so no numeric range is enforced here; any
     * arithmetic on them needs parsing and handling of non-numeric text.
     */
    private String dosage;
    private String dosage_unit;
    private String frequency;
    private String duration;
    private String duration_unit;
    /**
     * Defaults to false when never set; setOngoing changes it without touching duration or
     * duration_unit.
     */
    private boolean ongoing;
    private String notes;
    /**
     * Held as one string; nothing here splits or parses it.
     */
    private String theDates;
    private String created_at;
    private String updated_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }

    public String getResource_status() {
        return resource_status;
    }

    public Integer getMedical_record_id() {
        return medical_record_id;
    }

    public int getDrug_id() {
        return drug_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDosage() {
        return dosage;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public String getDosage_unit() {
        return dosage_unit;
    }

    public void setDosage_unit(String dosage_unit) {
        this.dosage_unit = dosage_unit;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDuration_unit() {
        return duration_unit;
    }

    public void setDuration_unit(String duration_unit) {
        this.duration_unit = duration_unit;
    }

    public boolean isOngoing() {
        return ongoing;
    }

    public void setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
    }

    public String getNotes() {
        return notes;
    }

    public String getTheDates() {
        return theDates;
    }

    public void setTheDates(String theDates) {
        this.theDates = theDates;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
