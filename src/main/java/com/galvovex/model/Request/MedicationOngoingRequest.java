/*
 * Sets the ongoing flag of one medication, named by id, for a profile. profile_id can be set but
 * not read back, and ongoing defaults to false.
 */
package com.galvovex.model.Request;

public class MedicationOngoingRequest {
    private int id;
    private int profile_id;
    private boolean ongoing;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }

    public boolean isOngoing() {
        return ongoing;
    }

    public void setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
    }
}
