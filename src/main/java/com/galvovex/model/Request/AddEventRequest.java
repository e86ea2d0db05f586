/*
 * Collects a new event for one profile: title, date, time, location, notes, a reminder time and a
 * repeat value. Every field except profile_id is a string, and the class has setters only. Any
 * string left unset stays null, and profile_id stays 0.
 */
package com.galvovex.model.Request;

public class AddEventRequest {
    private int profile_id;
    private String title;
    private String date;
    private String time;
    private String location;
    private String notes;
    private String reminder_at;
    private String repeat;

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setReminder_at(String reminder_at) {
        this.reminder_at = reminder_at;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }
}
