/*
 * Read-only contact details: an id, address and phone strings and two timestamps, each returned
 * unchanged by its getter and null or 0 when unset.
 */
package com.galvovex.model.Response;

public class SyncContactProfileResponse {
    private int id;
    private String address;
    private String phone_number;
    private String created_at;
    private String updated_at;

    public int getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
