/*
 * Serializable event record that can nest its own SyncRecordResponse list, and each of those may
 * nest medications, attachments and chart data. Most fields have setters so an event can be edited
 * locally; event_type, records and created_at can only be read.
 */
package com.galvovex.model.Response;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes the whole graph through records, so every nested element class must be
 * Serializable or writing throws NotSerializableException. No serialVersionUID is declared, so
 * adding or removing fields changes the computed one and earlier serialized copies no longer read
 * back.
 */
public class SyncEventResponse implements Serializable {
    private int id;
    private int profile_id;
    private String resource_status;
    private String event_type;
    private String event_header;
    private String title;
    private String description;
    private String doctor_name;
    private String location;
    private String date;
    /**
     * Returned as stored, not copied, so changes made through getRecords() alter this event; the
     * field is null when never filled.
     */
    private List<SyncRecordResponse> records;
    private String created_at;
    private String updated_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }

    public String getResource_status() {
        return resource_status;
    }

    public void setResource_status(String resource_status) {
        this.resource_status = resource_status;
    }

    public String getEvent_type() {
        return event_type;
    }

    public String getEvent_header() {
        return event_header;
    }

    public void setEvent_header(String event_header) {
        this.event_header = event_header;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<SyncRecordResponse> getRecords() {
        return records;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
