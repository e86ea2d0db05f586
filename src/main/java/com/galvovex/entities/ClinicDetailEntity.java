/*
 * Maps one row of the clinicdetail table through ORMLite, holding contact phones, an email and a
 * position given as latitude and longitude. Every value, the coordinates included, is a String, so
 * any numeric use needs parsing by the caller. All methods are plain accessors.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "clinicdetail")
public class ClinicDetailEntity extends BaseEntity {

    public static final String WORKING_TIME = "working_time";

    public static final String WOORK_PHONE = "work_phone";
    /**
     * The fields start with capital letters, and queries go through the column constants, which
     * are lower case.
     */
    @DatabaseField(columnName = WOORK_PHONE)
    private String Work_phone;

    public static final String LONGITUDE = "longitude";
    /**
     * Stored as text rather than a number, so a value that does not parse as a number is still
     * accepted here.
     */
    @DatabaseField(columnName = LONGITUDE)
    private String Longitude;

    public static final String LATITUDE = "latitude";
    @DatabaseField(columnName = LATITUDE)
    private String Latitude;

    public static final String EMAIL = "email";
    @DatabaseField(columnName = EMAIL)
    private String Email;

    public static final String CONTACT_PHONE = "contact_phone";
    @DatabaseField(columnName = CONTACT_PHONE)
    private String Contact_phone;

    public String getWork_phone() {
        return Work_phone;
    }

    public void setWork_phone(String work_phone) {
        Work_phone = work_phone;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getContact_phone() {
        return Contact_phone;
    }

    public void setContact_phone(String contact_phone) {
        Contact_phone = contact_phone;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }
}
