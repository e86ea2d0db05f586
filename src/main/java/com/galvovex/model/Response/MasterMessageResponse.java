/*
 * Describes one conversation between a profile and a doctor: its ids, status, unread flag, the
 * latest MessageResponse and timestamps. Every field has a setter; all but the two Date fields
 * also have getters.
 */
package com.galvovex.model.Response;

import java.util.Date;

public class MasterMessageResponse {
    private int id;
    private String resource_status;
    private int profile_id;
    private int doctor_id;
    /**
     * unread is a primitive boolean, so it reads false when never set.
     */
    private boolean unread;
    /**
     * Held by reference, so later changes to the passed object also show up here.
     */
    private MessageResponse last_message;
    private String created_at;
    private String updated_at;
    /**
     * The Date fields sit beside the String timestamps and are filled through their own setters;
     * nothing here keeps the two forms in step.
     */
    private Date created_at_date;
    private Date updated_at_date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getResource_status() {
        return resource_status;
    }

    public void setResource_status(String resource_status) {
        this.resource_status = resource_status;
    }

    public int getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }

    public int getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(int doctor_id) {
        this.doctor_id = doctor_id;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public MessageResponse getLast_message() {
        return last_message;
    }

    public void setLast_message(MessageResponse last_message) {
        this.last_message = last_message;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setCreated_at_date(Date created_at_date) {
        this.created_at_date = created_at_date;
    }

    public void setUpdated_at_date(Date updated_at_date) {
        this.updated_at_date = updated_at_date;
    }
}
