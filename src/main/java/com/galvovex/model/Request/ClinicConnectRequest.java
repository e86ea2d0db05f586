/*
 * Holds a profile id and a clinic id, both as Strings, for a clinic-connect call.
 */
package com.galvovex.model.Request;

public class ClinicConnectRequest {

    /**
     * The profile id is a String here, unlike the int profile ids in several sibling requests.
     */
    private String profile_id;

    private String clinic_id;

    public String getClinic_id() {
        return clinic_id;
    }

    public void setClinic_id(String clinic_id) {
        this.clinic_id = clinic_id;
    }

    public String getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(String profile_id) {
        this.profile_id = profile_id;
    }
}
