/*
 * Bundles a profile id with two lists of the same step-model type, one for steps and one for
 * calories, with no checks on either list.
 */
package com.galvovex.model.Request;

import com.galvovex.model.Response.StepModelResponse;

import java.util.ArrayList;

public class AddStepsRequest {
    private Integer profile_id;
    private ArrayList<StepModelResponse> steps;
    private ArrayList<StepModelResponse> calories;

    public Integer getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(Integer profile_id) {
        this.profile_id = profile_id;
    }

    public ArrayList<StepModelResponse> getSteps() {
        return steps;
    }

    /**
     * The list is stored by reference, so later changes to the caller's list also show up in this
     * request.
     */
    public void setSteps(ArrayList<StepModelResponse> steps) {
        this.steps = steps;
    }

    public ArrayList<StepModelResponse> getCalories() {
        return calories;
    }

    public void setCalories(ArrayList<StepModelResponse> calories) {
        this.calories = calories;
    }
}
