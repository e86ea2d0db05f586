/*
 * Holds one heart-rate sample with value, source, time span and coordinates; every field has a
 * setter, and every field but source has a getter.
 */
package com.galvovex.model.Response;

public class HeartRateModelResponse {
    /**
     * value is an int, so an unset reading is 0, not null.
     */
    private int value;
    private String source;
    /**
     * Times are Strings; no order between start and end is checked.
     */
    private String start_time;
    private String end_time;
    /**
     * Coordinates are doubles and stay 0.0 until set.
     */
    private double latitude;
    private double longitude;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
