/*
 * Holds two independent lists, reminders and ads, each read and replaced whole through its own
 * getter and setter.
 */
package com.galvovex.model.Response;

import java.util.List;

public class BaseNearbyAdsResponse {
    private List<ReminderResponse> reminder;
    /**
     * Starts null explicitly, so getAds returns null until setAds is called.
     */
    private List<AdsResponse> ads = null;

    public List<ReminderResponse> getReminder() {
        return reminder;
    }

    public void setReminder(List<ReminderResponse> reminder) {
        this.reminder = reminder;
    }

    public List<AdsResponse> getAds() {
        return ads;
    }

    public void setAds(List<AdsResponse> ads) {
        this.ads = ads;
    }
}
