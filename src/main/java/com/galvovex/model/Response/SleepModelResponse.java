/*
 * Mutable holder that callers fill for one sleep entry: start and end times, source, type,
 * category and coordinates. Only the times and the type have getters, and the other fields have
 * setters only in this class.
 */
package com.galvovex.model.Response;

public class SleepModelResponse {
    private String start_time;
    private String end_time;
    private String source;
    private String type;
    private String category;
    /**
     * Primitive doubles, so unset coordinates read as 0.0, which is itself a valid point.
     */
    private double latitude;
    private double longitude;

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

    public void setSource(String source) {
        this.source = source;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
