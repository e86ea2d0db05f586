/*
 * Mutable triple of date_start, date_end and value, all kept as strings. Nothing here parses them
 * or checks that the start comes before the end.
 */
package com.galvovex.model;

public class WearbleListModel {
    private String date_start;
    private String date_end;
    private String value;

    public String getDate_start() {
        return date_start;
    }

    public void setDate_start(String date_start) {
        this.date_start = date_start;
    }

    public String getDate_end() {
        return date_end;
    }

    public void setDate_end(String date_end) {
        this.date_end = date_end;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
