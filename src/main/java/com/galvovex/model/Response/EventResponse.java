/*
 * Describes one calendar event with title, date, time, location, notes, reminder time and repeat
 * rule; Serializable allows it to pass through Java serialization.
 */
package com.galvovex.model.Response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EventResponse implements Serializable {
    private int id;
    /**
     * Integer rather than int, so it reads null when absent; unboxing that null into an int throws
     * NullPointerException.
     */
    private Integer reminder_id;
    private String title;
    private String start_date;
    private String time;
    private String location;
    private String notes;
    @SerializedName("reminder_at")
    private String reminderAt;
    private String repeat;

    public int getId() {
        return id;
    }

    public Integer getReminder_id() {
        return reminder_id;
    }

    public String getTitle() {
        return title;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getTime() {
        return time;
    }

    public String getLocation() {
        return location;
    }

    public String getNotes() {
        return notes;
    }

    public String getReminderAt() {
        return reminderAt;
    }

    public String getRepeat() {
        return repeat;
    }
}
