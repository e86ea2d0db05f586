/*
 * Collects the profile part of a sign-up: name, clinic identifier, sex, birth date, body
 * measurements, blood type, marital status and an optional avatar file. SignupRequest nests one of
 * these as its profile. Every field is a reference type, so any value not set stays null. Birth
 * date, height and weight are kept as Strings, leaving parsing and units to whoever fills or reads
 * them.
 */
package com.galvovex.model.Request;

import retrofit.mime.TypedFile;

public class SignupProfileRequest {
    private String first_name;
    private String last_name;
    private String patient_clinic_id;
    private String sex;
    private String date_of_birth;
    private String height;
    private String weight;
    private String blood_type;
    private String marital_status;
    /**
     * Retrofit's TypedFile wraps a java.io.File together with a MIME type, so the avatar travels
     * as file content rather than text; it is null until setAvatar is called.
     */
    private TypedFile avatar;

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getPatient_clinic_id() {
        return patient_clinic_id;
    }

    public void setPatient_clinic_id(String patient_clinic_id) {
        this.patient_clinic_id = patient_clinic_id;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getDate_of_birth() {
        return date_of_birth;
    }

    public void setDate_of_birth(String date_of_birth) {
        this.date_of_birth = date_of_birth;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getBlood_type() {
        return blood_type;
    }

    public void setBlood_type(String blood_type) {
        this.blood_type = blood_type;
    }

    public String getMarital_status() {
        return marital_status;
    }

    public void setMarital_status(String marital_status) {
        this.marital_status = marital_status;
    }

    public TypedFile getAvatar() {
        return avatar;
    }

    public void setAvatar(TypedFile avatar) {
        this.avatar = avatar;
    }
}
