/*
 * Surgery entry for a profile, with name, date, location, body location, doctor, notes and result
 * as text. Every field has a setter, so an entry can be built or edited locally as well as filled
 * by Gson.
 */
package com.galvovex.model.Response.surgery;

import com.google.gson.annotations.SerializedName;

public class SurgeryResponse {
    private int id;
    @SerializedName("profile_id")
    private int profileId;
    private String name;
    /**
     * The date stays a raw string; no format is checked here.
     */
    private String date;
    private String location;
    @SerializedName("body_location")
    private String bodyLocation;
    private String doctor;
    private String notes;
    private String result;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getBodyLocation() {
        return bodyLocation;
    }

    public void setBodyLocation(String bodyLocation) {
        this.bodyLocation = bodyLocation;
    }

    public String getDoctor() {
        return doctor;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
