/*
 * Serializable medical record belonging to a profile and an event. It carries type and subtype, an
 * extraction_status, the doctor both as a name string and as a nested SyncDoctorResponse, and
 * lists of attachments, chart data and medications. Many fields can be set locally, but
 * event_type, extraction_status, result, doctor, chart_data and created_at can only be read.
 */
package com.galvovex.model.Response;

import java.io.Serializable;
import java.util.List;

/**
 * Serialization walks doctor, attachments, chart_data and medication. SyncMedicationResponse is
 * Serializable; the other nested classes must be too, or writing throws NotSerializableException.
 */
public class SyncRecordResponse implements Serializable {
    private int id;
    private int profile_id;
    /**
     * Held as an int, so a record with no event reads 0, not null; event_type is a separate string
     * and is not derived from this id.
     */
    private int event_id;
    private String event_type;
    private String resource_status;
    private String type;
    private String subtype;
    private String extraction_status;
    private String date;
    private String location;
    /**
     * doctor_name and the nested doctor are independent fields; setting one does not update the
     * other.
     */
    private String doctor_name;
    private String result;
    private String notes;
    private SyncDoctorResponse doctor;
    /**
     * Lists are stored and returned by reference. setAttachments and setMedication replace a list
     * wholesale, while edits through a getter change this record in place.
     */
    private List<SyncAttachmentResponse> attachments;
    private List<SyncChartResponse> chart_data;
    private List<SyncMedicationResponse> medication;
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

    public int getEvent_id() {
        return event_id;
    }

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    public String getEvent_type() {
        return event_type;
    }

    public String getResource_status() {
        return resource_status;
    }

    public void setResource_status(String resource_status) {
        this.resource_status = resource_status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getExtraction_status() {
        return extraction_status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public String getResult() {
        return result;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public SyncDoctorResponse getDoctor() {
        return doctor;
    }

    public List<SyncAttachmentResponse> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<SyncAttachmentResponse> attachments) {
        this.attachments = attachments;
    }

    public List<SyncChartResponse> getChart_data() {
        return chart_data;
    }

    public List<SyncMedicationResponse> getMedication() {
        return medication;
    }

    public void setMedication(List<SyncMedicationResponse> medication) {
        this.medication = medication;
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
