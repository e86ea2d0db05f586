/*
 * Carries an immunization update: status, date taken, doctor and reminder time as Strings, plus
 * vaccine and profile ids that are also Strings.
 */
package com.galvovex.model.Request;

import com.google.gson.annotations.SerializedName;

public class UpdateImmunizationStatus {

    /**
     * Gson reads and writes these four fields under the keys given here, so date_taken and
     * reminder_at stay snake_case in JSON while the Java fields are camelCase.
     */
    @SerializedName("status")
    private String status;
    @SerializedName("date_taken")
    private String dateTaken;
    @SerializedName("doctor")
    private String doctor;
    @SerializedName("reminder_at")
    private String reminderAt;
    private String vaccineId;
    private String profileId;

    public void setVaccineId(String vaccineId) {
        this.vaccineId = vaccineId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDateTaken(String dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public String getVaccineId() {
        return vaccineId;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getStatus() {
        return status;
    }

    public String getDateTaken() {
        return dateTaken;
    }

    public String getDoctor() {
        return doctor;
    }

    public String getReminderAt() {
        return reminderAt;
    }

    public void setReminderAt(String reminderAt) {
        this.reminderAt = reminderAt;
    }
}
