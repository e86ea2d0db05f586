/*
 * Describes one doctor entry with a short and a full name, location, specialty and avatar.
 */
package com.galvovex.model.Response;

import com.google.gson.annotations.SerializedName;

public class DoctorsListResponse {
    private String name;
    /**
     * Gson reads the full_name key into the camelCase fullName; the other fields match their keys
     * by name.
     */
    @SerializedName("full_name")
    private String fullName;
    private String location;
    private String speciality;
    private String avatar;

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    public String getLocation() {
        return location;
    }

    public String getSpeciality() {
        return speciality;
    }

    public String getAvatar() {
        return avatar;
    }
}
