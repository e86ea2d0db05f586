/*
 * Identifies one record by id and profile id, with its update time; DeleteResponse lists these.
 */
package com.galvovex.model.Response;

public class DeleteRecordModelResponse {
    private int id;
    private int profile_id;
    private String updated_at;

    public int getId() {
        return id;
    }

    public int getProfile_id() {
        return profile_id;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
