/*
 * Holds one heart-rate reading as an int value with start and end time Strings, read-only and
 * Java-serializable.
 */
package com.galvovex.model.Response;

import java.io.Serializable;

public class HeartRateAllResponse implements Serializable {
    private String start_time;
    private String end_time;
    private int value;

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public int getValue() {
        return value;
    }
}
