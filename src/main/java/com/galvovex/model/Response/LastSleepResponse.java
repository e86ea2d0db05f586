/*
 * Gives one end-of-sleep time as a String, null when absent.
 */
package com.galvovex.model.Response;

public class LastSleepResponse {
    private String end_time_sleep;

    public String getEnd_time_sleep() {
        return end_time_sleep;
    }
}
