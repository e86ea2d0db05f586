/*
 * Read-only holder for the emergency contact nested in SyncProfileResponse: names, mobile phone,
 * relationship and raw timestamp strings. There are no setters, so values arrive only through
 * reflection; unset strings stay null and id stays 0.
 */
package com.galvovex.model.Response;

public class SyncEmergencyContactResponse {
    private int id;
    private String first_name;
    private String last_name;
    private String mobile_phone;
    private String relationship;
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

    public String getMobile_phone() {
        return mobile_phone;
    }

    public String getRelationship() {
        return relationship;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
