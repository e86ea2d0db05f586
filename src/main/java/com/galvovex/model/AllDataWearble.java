/*
 * Serializable container bundling three lists, heart rate, step and sleep responses, so they
 * travel together; each list is set and read as a whole.
 */
package com.galvovex.model;

import com.galvovex.model.Response.HeartRateAllResponse;
import com.galvovex.model.Response.SleepModel;
import com.galvovex.model.Response.StepAllResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class AllDataWearble implements Serializable {

    /**
     * Fields are package-private and start null; getters hand back the stored ArrayList itself
     * rather than a copy.
     */
    ArrayList<HeartRateAllResponse> heartrates;
    ArrayList<StepAllResponse> steps;
    ArrayList<SleepModel> sleeps;

    public ArrayList<HeartRateAllResponse> getHeartrates() {
        return heartrates;
    }

    public void setHeartrates(ArrayList<HeartRateAllResponse> heartrates) {
        this.heartrates = heartrates;
    }

    public ArrayList<StepAllResponse> getSteps() {
        return steps;
    }

    public void setSteps(ArrayList<StepAllResponse> steps) {
        this.steps = steps;
    }

    public ArrayList<SleepModel> getSleeps() {
        return sleeps;
    }

    public void setSleeps(ArrayList<SleepModel> sleeps) {
        this.sleeps = sleeps;
    }
}
