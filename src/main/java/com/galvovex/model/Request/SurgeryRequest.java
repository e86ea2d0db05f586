/*
 * Describes one surgery entry for a profile: name, date, location, body location, notes, physician
 * and condition type. Callers fill it through setters, and Gson writes the camelCase fields under
 * their @SerializedName keys. UpdateSurgeryRequest extends it with a surgery id.
 */
package com.galvovex.model.Request;

import com.google.gson.annotations.SerializedName;

public class SurgeryRequest {
    /**
     * A primitive int, so Gson writes it even if setProfileId is never called, as 0.
     */
    @SerializedName("profile_id")
    private int profileId;
    /**
     * Fields without an annotation keep their Java names as keys.
     */
    private String name;
    private String date;
    private String location;
    @SerializedName("body_location")
    private String bodyLocation;
    private String notes;
    private String physician;
    /**
     * Left null on updates; Gson then leaves the key out.
     */
    @SerializedName("condition_type")
    private String conditionType;

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setBodyLocation(String bodyLocation) {
        this.bodyLocation = bodyLocation;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPhysician(String physician) {
        this.physician = physician;
    }

    public void setConditionType(String conditionType) {
        this.conditionType = conditionType;
    }
}
