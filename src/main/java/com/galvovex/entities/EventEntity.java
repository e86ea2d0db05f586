/*
 * Maps one row of the event table through ORMLite, with a public constant naming each column for
 * both the @DatabaseField annotation and any query code. The class holds plain state only: each
 * getter returns its field as is and each setter stores the given value without checks, while the
 * other members come from BaseEntity.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Journal event of a profile. header holds the event_header sent by the server.
 */
@DatabaseTable(tableName = "event")
public class EventEntity extends BaseEntity {

    public static final String PROFILE_ID = "profile_id";
    /**
     * Plain int, so an event built without setProfileId is stored with profile id 0.
     */
    @DatabaseField(columnName = PROFILE_ID)
    private int profileId;

    public static final String DATE = "date";
    /**
     * The Date is kept by reference, so changing the object the getter returns also changes this
     * event's value.
     */
    @DatabaseField(columnName = DATE)
    private Date date;

    public static final String TITLE = "title";
    @DatabaseField(columnName = TITLE)
    private String title;

    public static final String DESCRIPTION = "description";
    @DatabaseField(columnName = DESCRIPTION)
    private String description;

    public static final String DOCTOR_NAME = "doctor_name";
    @DatabaseField(columnName = DOCTOR_NAME)
    private String doctorName;

    public static final String LOCATION = "location";
    @DatabaseField(columnName = LOCATION)
    private String location;

    public static final String HEADER = "header";
    @DatabaseField(columnName = HEADER)
    private String header;

    public static final String IS_SYNC = "is_sync";
    /**
     * False on a new instance, so an event counts as not synced until setIsSYnc(true) is called.
     */
    @DatabaseField(columnName = IS_SYNC)
    private boolean isSync;

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public boolean isSync() {
        return isSync;
    }

    /**
     * ORMLite reads and writes the annotated field directly unless useGetSet is set, so this
     * setter's name has no effect on what gets stored.
     */
    public void setIsSYnc(boolean isSync) {
        this.isSync = isSync;
    }
}
