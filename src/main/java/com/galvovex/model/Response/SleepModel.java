/*
 * Read-only, serializable record of a sleep span: an id, start and end time strings and a category
 * string, each returned unchanged by its getter.
 */
package com.galvovex.model.Response;

import java.io.Serializable;

public class SleepModel implements Serializable {
    private int sleep_id;
    private String start_time;
    private String end_time;
    private String category;

    public int getSleep_id() {
        return sleep_id;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getCategory() {
        return category;
    }
}
