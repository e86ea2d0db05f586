/*
 * Read-only profile snapshot: identity, body measurements, identity document, insurance and
 * contact data, plus a nested contact, an emergency contact and a bookmark list. There are no
 * setters or constructor, so values enter only by reflection, and nested objects and the list are
 * returned as stored.
 */
package com.galvovex.model.Response;

import java.util.List;

public class SyncProfileResponse {
    private int id;
    /**
     * account_id is an int, so a missing value reads as 0 rather than null.
     */
    private int account_id;
    private String first_name;
    private String last_name;
    private String sex;
    /**
     * Kept as a raw string; turning it into a Date is left to whoever reads it.
     */
    private String date_of_birth;
    /**
     * Weight and height are strings, so no unit or numeric check applies here; parse them before
     * comparing or computing.
     */
    private String weight;
    private String height;
    private String marital_status;
    private String blood_type;
    private String id_type;
    private String id_number;
    private String job;
    private String email;
    private String notes;
    private String patient_clinic_id;
    private String insurance_info;
    private String insurance_number;
    /**
     * order is a String, so comparing it as text puts "10" before "9".
     */
    private String order;
    private String avatar;
    private String blurred_avatar;
    /**
     * Either nested object is null when never filled, so check it before reading its fields.
     */
    private SyncContactProfileResponse contact;
    private SyncEmergencyContactResponse emergency_contact;
    /**
     * Returned as stored: it is null when never filled, and edits made through the getter change
     * this profile.
     */
    private List<DoctorConectionResponse> bookmark_list;
    private String created_at;
    private String updated_at;

    public int getId() {
        return id;
    }

    public int getAccount_id() {
        return account_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getSex() {
        return sex;
    }

    public String getDate_of_birth() {
        return date_of_birth;
    }

    public String getWeight() {
        return weight;
    }

    public String getHeight() {
        return height;
    }

    public String getMarital_status() {
        return marital_status;
    }

    public String getBlood_type() {
        return blood_type;
    }

    public String getId_type() {
        return id_type;
    }

    public String getId_number() {
        return id_number;
    }

    public String getJob() {
        return job;
    }

    public String getEmail() {
        return email;
    }

    public String getNotes() {
        return notes;
    }

    public String getPatient_clinic_id() {
        return patient_clinic_id;
    }

    public String getInsurance_info() {
        return insurance_info;
    }

    public String getInsurance_number() {
        return insurance_number;
    }

    public String getOrder() {
        return order;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBlurred_avatar() {
        return blurred_avatar;
    }

    public SyncContactProfileResponse getContact() {
        return contact;
    }

    public SyncEmergencyContactResponse getEmergency_contact() {
        return emergency_contact;
    }

    public List<DoctorConectionResponse> getBookmark_list() {
        return bookmark_list;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
