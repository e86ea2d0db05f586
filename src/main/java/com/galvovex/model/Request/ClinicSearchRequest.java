/*
 * Wraps one int profile id, which reads as 0 when never set.
 */
package com.galvovex.model.Request;

public class ClinicSearchRequest {

    private int profile_id;

    public int getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }
}
