/*
 * Holds a profile id, a sleep id and a list of SleepModelResponse entries, the ids as ints and the
 * list by reference.
 */
package com.galvovex.model;

import com.galvovex.model.Response.SleepModelResponse;

import java.util.ArrayList;

public class SleepsModel {
    /**
     * Ids default to zero until set, so zero cannot be told apart from an unset value.
     */
    private int profile_id;
    private int sleep_id;
    private ArrayList<SleepModelResponse> sleeps;

    public int getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }

    public int getSleep_id() {
        return sleep_id;
    }

    public void setSleep_id(int sleep_id) {
        this.sleep_id = sleep_id;
    }

    public ArrayList<SleepModelResponse> getSleeps() {
        return sleeps;
    }
    public void setSleeps(ArrayList<SleepModelResponse> sleeps) {
        this.sleeps = sleeps;
    }
}
