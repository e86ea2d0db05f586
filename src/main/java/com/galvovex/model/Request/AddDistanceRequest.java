/*
 * Batches distance readings, typed as DistanceModelResponse, under one profile id. The class
 * exposes setters only.
 */
package com.galvovex.model.Request;

import com.galvovex.model.Response.DistanceModelResponse;
import java.util.ArrayList;

public class AddDistanceRequest {
    private int profile_id;
    private ArrayList<DistanceModelResponse> distances;

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }

    public void setDistances(ArrayList<DistanceModelResponse> distances) {
        this.distances = distances;
    }
}
