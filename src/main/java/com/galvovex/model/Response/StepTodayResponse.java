/*
 * Holds a profile id and a step count, both stored as strings, so callers must parse steps before
 * doing arithmetic on it.
 */
package com.galvovex.model.Response;

public class StepTodayResponse {


    private String profile_id;
    private String steps;

    public String getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(String profile_id) {
        this.profile_id = profile_id;
    }

    public String getSteps() {
        return steps;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }

}
