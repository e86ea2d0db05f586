/*
 * Describes one clinic or practitioner entry: name, specialty, phones, addresses, city, request
 * status, active flag, avatar link and timestamps. ClinicSearchResponse holds a list of these.
 */
package com.galvovex.model.Response;

public class ClinicModel {
    private int id;
    private String first_name;
    private String last_name;
    private String specialist;
    private String work_phone;
    /**
     * status_request is a free-form String; no set of allowed values is enforced here.
     */
    private String status_request;
    private String contact_phone;
    private String home_address;
    private String email;
    private String work_address;
    private String city;
    /**
     * A primitive boolean, so it reads false when absent; its getter keeps the field's name rather
     * than the isX form.
     */
    private boolean is_active;
    private String avatar_url;
    private String created_at;
    private String updated_at;

    public int getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getSpecialist() {
        return specialist;
    }

    public String getWork_phone() {
        return work_phone;
    }

    public String getStatus_request() {
        return status_request;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public String getHome_address() {
        return home_address;
    }

    public String getEmail() {
        return email;
    }

    public String getWork_address() {
        return work_address;
    }

    public String getCity() {
        return city;
    }

    public boolean is_active() {
        return is_active;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
