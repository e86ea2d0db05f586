/*
 * Holder that callers fill only through setters: a step value, source, start and end times, and
 * coordinates, with no getters in this class.
 */
package com.galvovex.model.Response;

public class StepModelResponse {
    /**
     * The step value is stored as a String, not a number.
     */
    private String value;
    private String source;
    private String start_time;
    private String end_time;
    private double latitude;
    private double longitude;

    public void setValue(String value) {
        this.value = value;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
