/*
 * Holds a profile's location report: profile id, latitude, longitude and a GPS status, all as
 * strings. Numeric readings, such as GPSTracker's doubles, must be turned into text before they
 * are set.
 */
package com.galvovex.model.Request;

public class ActiveLocationRequest {
    private String profile_id;
    private String latitude;
    private String longitude;
    private String gps_status;

    public void setProfile_id(String profile_id) {
        this.profile_id = profile_id;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setGps_status(String gps_status) {
        this.gps_status = gps_status;
    }
}
