/*
 * Holds two strings, min_today and max_today, with plain getters and setters; values are kept as
 * text, so callers parse them if they need numbers.
 */
package com.galvovex.model;

public class HeartRateToday {
    private String min_today;
    private String max_today;

    public String getMin_today() {
        return min_today;
    }

    public void setMin_today(String min_today) {
        this.min_today = min_today;
    }

    public String getMax_today() {
        return max_today;
    }

    public void setMax_today(String max_today) {
        this.max_today = max_today;
    }
}
