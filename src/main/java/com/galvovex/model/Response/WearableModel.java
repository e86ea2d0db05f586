/*
 * Gathers one set of wearable readings: a HeartRateToday object, BMI and resting heart rate as
 * boxed Doubles, step count and distance as strings, and a list of SleepModel entries. Accessors
 * only read and replace fields.
 */
package com.galvovex.model.Response;

import com.galvovex.model.HeartRateToday;

import java.util.ArrayList;

public class WearableModel {

    HeartRateToday heartrate;
    /**
     * Boxed Double rather than double, so an unset BMI or resting rate reads as null and must be
     * checked before unboxing.
     */
    Double bmi;
    Double resting_heart;
    String step;
    ArrayList<SleepModel> sleeps;
    String distance;

    public HeartRateToday getHeartrate() {
        return heartrate;
    }

    public void setHeartrate(HeartRateToday heartrate) {
        this.heartrate = heartrate;
    }

    public Double getBmi() {
        return bmi;
    }

    public void setBmi(Double bmi) {
        this.bmi = bmi;
    }

    public Double getResting_heart() {
        return resting_heart;
    }

    public void setResting_heart(Double resting_heart) {
        this.resting_heart = resting_heart;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public ArrayList<SleepModel> getSleeps() {
        return sleeps;
    }

    public void setSleeps(ArrayList<SleepModel> sleeps) {
        this.sleeps = sleeps;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
