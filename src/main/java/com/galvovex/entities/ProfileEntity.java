/*
 * Maps an account's profile to the profileentity table through ORMLite, with one field per column
 * and a public constant naming each column. Most values, including weight, height and coordinates,
 * are stored as plain text. Getters and setters pass these values through without checks or
 * conversion, so parsing and validation happen in the code that reads them. currentSelectedProfile
 * is a per-row boolean, and this class does nothing to keep it true on only one row.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Profile of an account. Rows survive database upgrades, so a new column also needs an ALTER in
 * DBHelper.resetDatabase(int).
 */
@DatabaseTable(tableName = "profileentity")
public class ProfileEntity extends BaseEntity {

    public static final String ACCOUNT_ID = "account_id";
    /**
     * Plain int, so a profile built without setAccountId is saved with account id 0.
     */
    @DatabaseField(columnName = ACCOUNT_ID)
    private int accountId;

    public static final String FIRST_NAME = "first_name";
    @DatabaseField(columnName = FIRST_NAME)
    private String firstName;

    public static final String LAST_NAME = "last_name";
    @DatabaseField(columnName = LAST_NAME)
    private String lastName;

    public static final String SEX = "sex";
    @DatabaseField(columnName = SEX)
    private String sex;

    public static final String WEIGHT = "weight";
    /**
     * Weight and height are free text with no unit or number format enforced here, so a reader
     * that needs numbers must parse them and handle null.
     */
    @DatabaseField(columnName = WEIGHT)
    private String weight;

    public static final String HEIGHT = "height";
    @DatabaseField(columnName = HEIGHT)
    private String height;

    public static final String MARITAL_STATUS = "marital_status";
    @DatabaseField(columnName = MARITAL_STATUS)
    private String maritalStatus;

    public static final String BLOOD_TYPE = "blood_type";
    @DatabaseField(columnName = BLOOD_TYPE)
    private String bloodType;

    public static final String BIRTHDATE = "birthdate";
    /**
     * The Date is held by reference, so changing the object the getter returns also changes this
     * profile's birthdate.
     */
    @DatabaseField(columnName = BIRTHDATE)
    private Date birthdate;

    public static final String EMAIL = "email";
    @DatabaseField(columnName = EMAIL)
    private String email;

    public static final String AVATAR_URL = "avatar_url";
    @DatabaseField(columnName = AVATAR_URL)
    private String avatarUrl;

    public static final String BLURRED_AVATAR_URL = "blurred_avatar_url";
    @DatabaseField(columnName = BLURRED_AVATAR_URL)
    private String blurredAvatarUrl;

    public static final String PROFILE_COLOR = "profile_color";
    @DatabaseField(columnName = PROFILE_COLOR)
    private String profileColor;

    public static final String DOCTOR_HISTORY = "doctor_history";
    @DatabaseField(columnName = DOCTOR_HISTORY)
    private String doctorHistory;

    public static final String ID_TYPE = "id_type";
    @DatabaseField(columnName = ID_TYPE)
    private String idType;

    public static final String ID_NUMBER = "id_number";
    @DatabaseField(columnName = ID_NUMBER)
    private String idNumber;

    public static final String NOTES = "notes";
    @DatabaseField(columnName = NOTES)
    private String notes;

    public static final String JOB = "job";
    @DatabaseField(columnName = JOB)
    private String job;

    public static final String CURRENT_SELECTED_PROFILE = "current_selected_profile";
    /**
     * False on a new instance, so a newly built profile is not selected until
     * setCurrentSelectedProfile(true) is called.
     */
    @DatabaseField(columnName = CURRENT_SELECTED_PROFILE)
    private boolean currentSelectedProfile;

    public static final String PATIENT_CLINIC_ID = "patient_clinic_id";
    /**
     * ORMLite maps this field through its column constant, so the column stays patient_clinic_id
     * whatever the field and its accessors are called.
     */
    @DatabaseField(columnName = PATIENT_CLINIC_ID)
    private String patientCLinicId;

    public static final String LATITUDE = "latitude";
    /**
     * Coordinates are text, as in partner_location, so both sides have to be parsed before any
     * numeric comparison between them.
     */
    @DatabaseField(columnName = LATITUDE)
    private String latitude;

    public static final String LONGITUDE = "longitude";
    @DatabaseField(columnName = LONGITUDE)
    private String longitude;

    public static final String INSURANCE_INFO = "insurance_info";
    /**
     * As with the other object-typed fields, a null value is stored as NULL and comes back as null
     * from the getter.
     */
    @DatabaseField(columnName = INSURANCE_INFO)
    private String insuranceInfo;

    public static final String INSURANCE_NUMBER = "insurance_number";
    @DatabaseField(columnName = INSURANCE_NUMBER)
    private String insuranceNumber;

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getBloodType() {
        return bloodType;
    }

    public void setBloodType(String bloodType) {
        this.bloodType = bloodType;
    }

    public Date getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(Date birthdate) {
        // Stores the caller's Date object itself, not a copy.
        this.birthdate = birthdate;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getBlurredAvatarUrl() {
        return blurredAvatarUrl;
    }

    public void setBlurredAvatarUrl(String blurredAvatarUrl) {
        this.blurredAvatarUrl = blurredAvatarUrl;
    }

    public String getProfileColor() {
        return profileColor;
    }

    public void setProfileColor(String profileColor) {
        this.profileColor = profileColor;
    }

    public String getDoctorHistory() {
        return doctorHistory;
    }

    public void setDoctorHistory(String doctorHistory) {
        this.doctorHistory = doctorHistory;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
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

    public boolean isCurrentSelectedProfile() {
        return currentSelectedProfile;
    }

    public void setCurrentSelectedProfile(boolean currentSelectedProfile) {
        this.currentSelectedProfile = currentSelectedProfile;
    }

    public String getPatientCLinicId() {
        return patientCLinicId;
    }

    public void setPatientCLinicId(String patientCLinicId) {
        this.patientCLinicId = patientCLinicId;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getInsuranceInfo() {
        return insuranceInfo;
    }

    public void setInsuranceInfo(String insuranceInfo) {
        this.insuranceInfo = insuranceInfo;
    }

    public String getInsuranceNumber() {
        return insuranceNumber;
    }

    public void setInsuranceNumber(String insuranceNumber) {
        this.insuranceNumber = insuranceNumber;
    }
}
