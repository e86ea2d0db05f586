/*
 * Fields for creating an event for a profile: a doctor given by both id and name, a title, a date,
 * a description and a location. Here doctor_id is a string, while CreateRecordRequest holds it as
 * an Integer. EditEventRequest extends this class. Only profile_id can be read back; the other
 * fields are set only.
 */
package com.galvovex.model.Request;

public class CreateEventRequest {
    private int profile_id;
    private String doctor_id;
    private String title;
    private String date;
    private String description;
    private String doctor_name;
    private String location;

    public int getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }

    public void setDoctor_id(String doctor_id) {
        this.doctor_id = doctor_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
