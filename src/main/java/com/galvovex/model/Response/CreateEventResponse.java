/*
 * Bundles one SyncEventResponse with two lists, doctors and records; each field is independent,
 * set or read through its own accessor, with no checks and no defaults beyond null.
 */
package com.galvovex.model.Response;

import java.util.List;

public class CreateEventResponse {
    List<SyncDoctorResponse> doctors;
    SyncEventResponse event;
    List<SyncRecordResponse> records;

    public List<SyncDoctorResponse> getDoctors() {
        return doctors;
    }

    public void setDoctors(List<SyncDoctorResponse> doctors) {
        this.doctors = doctors;
    }

    public SyncEventResponse getEvent() {
        return event;
    }

    public void setEvent(SyncEventResponse event) {
        this.event = event;
    }

    public List<SyncRecordResponse> getRecords() {
        return records;
    }

    public void setRecords(List<SyncRecordResponse> records) {
        this.records = records;
    }
}
