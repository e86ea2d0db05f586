/*
 * Holds a contact's name, avatar, work phone and email, location text, coordinates and schedule
 * list. Only the request status can be changed after creation, through its setter.
 */
package com.galvovex.model.Response;

import java.util.List;

public class OrganisasiResponse {
    private int id;
    private String first_name;
    private String last_name;
    private String avatar;
    private String work_phone;
    private String work_email;
    private String location;
    /**
     * Coordinates are kept as strings, so callers must parse them before any numeric use and
     * handle null or malformed text.
     */
    private String latitude;
    private String longitude;
    /**
     * The one mutable field, which setStatus_request overwrites without validation.
     */
    private String status_request;
    private List<ClinicSchedulesDetailModel> schedules;

    public int getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getWork_phone() {
        return work_phone;
    }

    public String getWork_email() {
        return work_email;
    }

    public String getLocation() {
        return location;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getStatus_request() {
        return status_request;
    }

    public void setStatus_request(String status_request) {
        this.status_request = status_request;
    }

    public List<ClinicSchedulesDetailModel> getSchedules() {
        return schedules;
    }
}
