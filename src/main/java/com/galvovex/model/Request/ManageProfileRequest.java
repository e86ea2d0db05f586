/*
 * Extends the signup profile fields with what editing a full profile needs: the profile id, an id
 * type and number, notes, a job, a contact block and an emergency-contact block. The two blocks
 * are nested SignupContactRequest and SignupEmergencyRequest objects held by reference, so
 * changing one after it is set also changes this request. An id that is never set reads as 0.
 */
package com.galvovex.model.Request;

public class ManageProfileRequest extends SignupProfileRequest {
    private int id;
    private String id_type;
    private String id_number;
    private String notes;
    private String job;
    private SignupContactRequest contact;
    private SignupEmergencyRequest emergency_contact;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getId_type() {
        return id_type;
    }

    public void setId_type(String id_type) {
        this.id_type = id_type;
    }

    public String getId_number() {
        return id_number;
    }

    public void setId_number(String id_number) {
        this.id_number = id_number;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public SignupContactRequest getContact() {
        return contact;
    }

    public void setContact(SignupContactRequest contact) {
        this.contact = contact;
    }

    public SignupEmergencyRequest getEmergency_contact() {
        return emergency_contact;
    }

    public void setEmergency_contact(SignupEmergencyRequest emergency_contact) {
        this.emergency_contact = emergency_contact;
    }
}
