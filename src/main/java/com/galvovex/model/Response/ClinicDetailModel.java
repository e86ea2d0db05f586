/*
 * Gives a clinic's details: contact phones, email, coordinates, and lists of its services and
 * schedules. ClinicDetailSearchResponse carries a list of these.
 */
package com.galvovex.model.Response;

import java.util.List;

public class ClinicDetailModel {
    private int id;
    private String work_phone;
    /**
     * Coordinates are Strings, longitude declared before latitude; callers parse them into
     * numbers.
     */
    private String longitude;
    private String latitude;
    private String contact_phone;
    private String email;
    /**
     * The lists are returned as held, not copied, and read null when absent.
     */
    private List<ClinicServiceDetailModel> services;
    private List<ClinicSchedulesDetailModel> schedules;

    public int getId() {
        return id;
    }

    public String getWork_phone() {
        return work_phone;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public String getEmail() {
        return email;
    }

    public List<ClinicServiceDetailModel> getServices() {
        return services;
    }

    public List<ClinicSchedulesDetailModel> getSchedules() {
        return schedules;
    }
}
