/*
 * Collects a new medication for one profile: name, frequency, dosage and dosage unit, duration and
 * duration unit, and an ongoing flag. Each amount and its unit are set as two separate strings
 * rather than one combined value. The class has setters only, and ongoing defaults to false.
 */
package com.galvovex.model.Request;

public class AddMedicationRequest {
    private int profile_id;
    private String name;
    private String frequency;
    private String dosage;
    private String dosage_unit;
    private String duration;
    private String duration_unit;
    private boolean ongoing;

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public void setDosage_unit(String dosage_unit) {
        this.dosage_unit = dosage_unit;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDuration_unit(String duration_unit) {
        this.duration_unit = duration_unit;
    }

    public void setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
    }
}
