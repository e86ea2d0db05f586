/*
 * Describes one booked appointment: the ids linking it to a profile, partner, location and
 * service, when it is scheduled, its type, notes and state, start and completion times, and queue
 * details. Every member is a read-only getter. The ids and queue are primitive ints, so any that
 * are absent read as 0, while absent String fields read null.
 */
package com.galvovex.model.Response;

public class BookAppointmentResponse {
    private int id;
    private String resource_status;
    private int profile_id;
    private int partner_id;
    private int location_id;
    private int service_id;
    /**
     * The schedule is held both as one datetime String and as separate date and time Strings;
     * nothing here keeps them consistent.
     */
    private String datetime;
    private String date;
    private String time;
    private String type;
    private String notes;
    private String state;
    /**
     * consultation is typed Object, so its shape is left to the caller.
     */
    private Object consultation;
    private String started_at;
    private String completed_at;
    private int queue;
    private String queue_number;
    private String created_at;
    private String updated_at;

    public int getId() {
        return id;
    }

    public String getResource_status() {
        return resource_status;
    }

    public int getProfile_id() {
        return profile_id;
    }

    public int getPartner_id() {
        return partner_id;
    }

    public int getLocation_id() {
        return location_id;
    }

    public int getService_id() {
        return service_id;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getNotes() {
        return notes;
    }

    public String getState() {
        return state;
    }

    public Object getConsultation() {
        return consultation;
    }

    public String getStarted_at() {
        return started_at;
    }

    public String getCompleted_at() {
        return completed_at;
    }

    public int getQueue() {
        return queue;
    }

    public String getQueue_number() {
        return queue_number;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
