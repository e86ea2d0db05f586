/*
 * Pairs one profile id with a list of heart-rate readings, typed as HeartRateModelResponse, so one
 * object carries a batch of readings for a single profile.
 */
package com.galvovex.model;

import com.galvovex.model.Response.HeartRateModelResponse;
import java.util.ArrayList;

public class AddHeartRateRequest {
    private int profile_id;
    private ArrayList<HeartRateModelResponse> heartrates;

    public int getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }

    public ArrayList<HeartRateModelResponse> getHeartrates() {
        return heartrates;
    }

    public void setHeartrates(ArrayList<HeartRateModelResponse> heartrates) {
        this.heartrates = heartrates;
    }
}
