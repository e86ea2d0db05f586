/*
 * Links a location id to a nested PartnerModel, with a rate string and a list of
 * SchedulePracticeLocation entries, and exposes only getters.
 */
package com.galvovex.model.Response;

import java.util.ArrayList;

public class PartnerPracticeLocationsResponse {
    private int id;
    private String resource_status;
    private int location_id;
    /**
     * The rate is text, not a number, so parse it before doing arithmetic.
     */
    private String rate;
    private PartnerModel partner;
    /**
     * Declared as ArrayList, so any list assigned to it must be that concrete class.
     */
    private ArrayList<SchedulePracticeLocation> schedules;
    private String created_at;
    private String updated_at;

    public int getId() {
        return id;
    }

    public String getResource_status() {
        return resource_status;
    }

    public int getLocation_id() {
        return location_id;
    }

    public String getRate() {
        return rate;
    }

    public PartnerModel getPartner() {
        return partner;
    }

    public ArrayList<SchedulePracticeLocation> getSchedules() {
        return schedules;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
