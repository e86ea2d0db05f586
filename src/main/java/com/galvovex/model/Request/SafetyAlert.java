/*
 * Carries an alert with a severity, a message and a position. Latitude and longitude are strings,
 * so numeric coordinates must be turned into text before they are set.
 */
package com.galvovex.model.Request;

public class SafetyAlert {
    private String severity;
    private String alert_msg;
    private String latitude;
    private String longitude;

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public void setAlert_msg(String alert_msg) {
        this.alert_msg = alert_msg;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
