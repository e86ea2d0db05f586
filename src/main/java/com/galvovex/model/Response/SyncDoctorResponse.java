/*
 * Serializable, read-only doctor profile: name, speciality, location text and coordinates, an
 * offset string, about text, contact details, a request status, privacy, bookmark and appointment
 * flags, two avatar strings and a schedule list. Java serialization of it also requires the
 * schedule entries to be serializable.
 */
package com.galvovex.model.Response;

import java.io.Serializable;
import java.util.ArrayList;

public class SyncDoctorResponse implements Serializable {
    private int id;
    private String resource_status;
    private String first_name;
    private String last_name;
    /**
     * The offset is stored as text, and its format is not checked here.
     */
    private String offset;
    private String speciality;
    private String location;
    /**
     * Longitude is declared before latitude and both are strings, so parse each by name, not by
     * position.
     */
    private String longitude;
    private String latitude;
    private String about_me;
    private String account_email;
    /**
     * Several phone fields are kept separately, and nothing here picks one as primary.
     */
    private String work_phone;
    private String wa_phone;
    private String contact_phone;
    private String status_request;
    /**
     * Primitive flags read false when absent, so a missing value looks the same as an explicit
     * false.
     */
    private boolean is_private;
    private boolean is_bookmark;
    private boolean available_for_appointment;
    private String avatar;
    private String blurred_avatar;
    /**
     * Declared as ArrayList, and the getter returns this same list, not a copy.
     */
    private ArrayList<ClinicSchedulesDetailModel> schedules;
    private String created_at;
    private String updated_at;

    public int getId() {
        return id;
    }

    public String getResource_status() {
        return resource_status;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getOffset() {
        return offset;
    }

    public String getSpeciality() {
        return speciality;
    }

    public String getLocation() {
        return location;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getAbout_me() {
        return about_me;
    }

    public String getAccount_email() {
        return account_email;
    }

    public String getWork_phone() {
        return work_phone;
    }

    public String getWa_phone() {
        return wa_phone;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public String getStatus_request() {
        return status_request;
    }

    public boolean is_private() {
        return is_private;
    }

    public boolean is_bookmark() {
        return is_bookmark;
    }

    public boolean isAvailable_for_appointment() {
        return available_for_appointment;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBlurred_avatar() {
        return blurred_avatar;
    }

    public ArrayList<ClinicSchedulesDetailModel> getSchedules() {
        return schedules;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
