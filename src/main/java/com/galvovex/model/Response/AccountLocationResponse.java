/*
 * Gives a location as latitude and longitude Strings plus a text form; LoginResponse nests one of
 * these.
 */
package com.galvovex.model.Response;

public class AccountLocationResponse {
    private String lat;
    private String lng;
    private String location_string;

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getLocation_string() {
        return location_string;
    }
}
