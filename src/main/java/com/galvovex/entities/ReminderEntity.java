/*
 * Maps a reminder of a profile to the reminder table through ORMLite, with one field per column
 * and a public constant naming each column. The two time values are held as raw text, the count as
 * an int and status as a boolean. The accessors pass all of these through unchanged, so parsing
 * and checks belong to the code that reads them.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Reminder of a profile, stored as the server sends it.
 */
@DatabaseTable(tableName = "reminder")
public class ReminderEntity extends BaseEntity {

    public static final String PROFILE_ID = "profile_id";
    /**
     * Plain int, so a reminder saved without setProfileId stores profile id 0.
     */
    @DatabaseField(columnName = PROFILE_ID)
    private int profileId;

    public static final String NAME = "name";
    @DatabaseField(columnName = NAME)
    private String name;

    public static final String KIND = "kind";
    @DatabaseField(columnName = KIND)
    private String kind;

    public static final String REMINDER_AT = "reminder_at";
    /**
     * Text, not a Date, so sorting this column orders by characters: "10" comes before "9" unless
     * every value uses one fixed-width format.
     */
    @DatabaseField(columnName = REMINDER_AT)
    private String reminder_at;

    public static final String EVENT_DATE = "event_date";
    @DatabaseField(columnName = EVENT_DATE)
    private String event_date;

    public static final String NUM_OF_REMINDER = "num_of_reminder";
    /**
     * Plain int, 0 on a new instance and also stored as 0 when never set.
     */
    @DatabaseField(columnName = NUM_OF_REMINDER)
    private int num_of_reminder;

    public static final String NOTES = "notes";
    @DatabaseField(columnName = NOTES)
    private String notes;

    public static final String MESSAGE = "message";
    @DatabaseField(columnName = MESSAGE)
    private String message;

    public static final String STATUS = "status";
    /**
     * Boolean status, false on a new instance; the getter for it is isStatus().
     */
    @DatabaseField(columnName = STATUS)
    private boolean status;

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getReminder_at() {
        return reminder_at;
    }

    public void setReminder_at(String reminder_at) {
        this.reminder_at = reminder_at;
    }

    public String getEvent_date() {
        return event_date;
    }

    public void setEvent_date(String event_date) {
        this.event_date = event_date;
    }

    public int getNum_of_reminder() {
        return num_of_reminder;
    }

    public void setNum_of_reminder(int num_of_reminder) {
        this.num_of_reminder = num_of_reminder;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
