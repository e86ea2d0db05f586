/*
 * Read-only holder of a reminder: an id, name and kind, reminder time and event date strings,
 * notes, a message, a count and a status flag.
 */
package com.galvovex.model.Response;

public class ReminderResponse {
    private int id;
    private String name;
    private String kind;
    private String reminder_at;
    private String notes;
    /**
     * Primitive boolean and int fields read false and 0 when absent, so a missing value cannot be
     * told apart from those values.
     */
    private boolean status;
    private String message;
    private String event_date;
    private int num_of_reminder;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    public String getReminder_at() {
        return reminder_at;
    }

    public String getNotes() {
        return notes;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getEvent_date() {
        return event_date;
    }

    public int getNum_of_reminder() {
        return num_of_reminder;
    }
}
