/*
 * One record to upload: a mobile id, the owning profile, a doctor given by id and name, a date,
 * type and subtype, a location, notes, a direct-scan flag, and lists of attachments and
 * medications typed as sync responses. Both lists are stored by reference, so later changes to a
 * list that was passed in also show in the request.
 */
package com.galvovex.model.Request;

import com.galvovex.model.Response.SyncAttachmentResponse;
import com.galvovex.model.Response.SyncMedicationResponse;
import java.util.List;

public class CreateRecordRequest {
    /**
     * An int that defaults to 0 if it is never set.
     */
    private int mobile_id;
    private int profile_id;
    /**
     * Integer rather than int, so a record can have no doctor id (null) while still naming a
     * doctor in doctor_name.
     */
    private Integer doctor_id;
    private String doctor_name;
    private String date;
    private String type;
    private String subtype;
    private String location;
    private String notes;
    /**
     * Defaults to false when not set.
     */
    private boolean direct_scan;
    private List<SyncAttachmentResponse> attachments;
    /**
     * Set only; unlike attachments, it has no getter.
     */
    private List<SyncMedicationResponse> medication;

    public int getMobile_id() {
        return mobile_id;
    }

    public void setMobile_id(int mobile_id) {
        this.mobile_id = mobile_id;
    }

    public int getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }

    public void setDoctor_id(Integer doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setDirect_scan(boolean direct_scan) {
        this.direct_scan = direct_scan;
    }

    public List<SyncAttachmentResponse> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<SyncAttachmentResponse> attachments) {
        this.attachments = attachments;
    }

    public void setMedication(List<SyncMedicationResponse> medication) {
        this.medication = medication;
    }
}
