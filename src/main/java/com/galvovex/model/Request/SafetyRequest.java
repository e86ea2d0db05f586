/*
 * Pairs a String profile id with safety alert data stored under the field name safety_alerts.
 */
package com.galvovex.model.Request;

public class SafetyRequest {
    private String profile_id;
    /**
     * Holds a single SafetyAlert object, not a list, despite the plural name.
     */
    private SafetyAlert safety_alerts;

    public String getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(String profile_id) {
        this.profile_id = profile_id;
    }

    public SafetyAlert getSafety_alerts() {
        return safety_alerts;
    }

    public void setSafety_alerts(SafetyAlert safety_alerts) {
        this.safety_alerts = safety_alerts;
    }
}
