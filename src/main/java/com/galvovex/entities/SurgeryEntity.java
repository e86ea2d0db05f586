/*
 * Maps a surgery of a profile to the surgery table through ORMLite, with public constants naming
 * each column. Every value except profileId is held as plain text, and the accessors pass values
 * through unchanged.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Surgery of a profile. date is kept as the text the server sends.
 */
@DatabaseTable(tableName = "surgery")
public class SurgeryEntity extends BaseEntity {

    public static final String PROFILE_ID = "profile_id";
    /**
     * Plain int, so a surgery saved without setProfileId stores profile id 0.
     */
    @DatabaseField(columnName = PROFILE_ID)
    private int profileId;

    public static final String NAME = "name";
    @DatabaseField(columnName = NAME)
    private String name;

    public static final String BODY_LOCATION = "body_location";
    @DatabaseField(columnName = BODY_LOCATION)
    private String bodyLocation;

    public static final String DATE = "date";
    /**
     * Because the date is text, ordering or range queries on this column compare strings, so they
     * match time order only when every value uses one fixed-width format.
     */
    @DatabaseField(columnName = DATE)
    private String date;

    public static final String DOCTOR = "doctor";
    /**
     * The doctor is stored by name as text, with no link to another table.
     */
    @DatabaseField(columnName = DOCTOR)
    private String doctor;

    public static final String LOCATION = "location";
    @DatabaseField(columnName = LOCATION)
    private String location;

    public static final String RESULT = "result";
    @DatabaseField(columnName = RESULT)
    private String result;

    public static final String NOTES = "notes";
    @DatabaseField(columnName = NOTES)
    private String notes;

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

    public String getBodyLocation() {
        return bodyLocation;
    }

    public void setBodyLocation(String bodyLocation) {
        this.bodyLocation = bodyLocation;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDoctor() {
        return doctor;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
