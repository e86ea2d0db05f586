/*
 * Maps the "account" table for ORMLite. It holds login fields, location text, two flags and one
 * last-sync marker per kind of synced data. The column-name constants are used in the field
 * annotations and can also be used by query code. Every value apart from the two flags is stored
 * as a String, so any parsing or formatting is left to callers. The accessors are plain reads and
 * writes of the fields.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "account")
public class AccountEntity extends BaseEntity {

    /**
     * These values are the real column names, so changing one renames its column and needs a
     * matching schema change.
     */
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    /**
     * Latitude and longitude are kept as text, not as numbers.
     */
    public static final String ACCOUNT_LATITUDE = "latitude";
    public static final String ACCOUNT_LONGITUDE = "longitude";
    public static final String POINT = "point";
    public static final String IS_VIP = "is_vip";
    public static final String IS_ACCESS_CODE = "is_access_code";
    public static final String EMAIL = "email";
    public static final String LOCATION_STRING = "location_string";
    public static final String LOCATION_HISTORY = "location_history";
    /**
     * The LAST_SYNC_* columns each record when one kind of data was last synced. Their contents
     * are whatever string the sync code writes.
     */
    public static final String LAST_SYNC_RECORDS= "last_sync_records";
    public static final String LAST_SYNC_EVENTS = "last_sync_events";
    public static final String LAST_SYNC_MEDICAL_HISTORY = "last_sync_medical_history";
    public static final String LAST_SYNC_ALLERGY = "last_sync_allergy";
    public static final String LAST_SYNC_DOCTOR = "last_sync_doctor";
    public static final String LAST_SYNC_DELAY = "last_sync_delay";
    public static final String LAST_SYNC_VACCINE = "last_sync_vaccine";
    public static final String LAST_SYNC_ONLINE_CONSULTATIONS = "last_sync_online_consultations";
    public static final String LAST_SYNC_ONLINE_CONSULTATION_APPOINTMENTS = "last_sync_online_consultation_appointments";
    public static final String LAST_SYNC_OFFLINE_CONSULTATIONS = "last_sync_offline_consultations";
    public static final String LAST_SYNC_OFFLINE_CONSULTATION_APPOINTMENTS = "last_sync_offline_consultation_appointments";

    /**
     * These last-sync columns follow the same pattern as the group above.
     */
    public static final String LAST_SYNC_STATISTIC = "last_sync_statistic";
    public static final String LAST_SYNC_MEDICATION = "last_sync_medication";

    /**
     * ORMLite maps fields by the columnName in each annotation, so the Java field names can differ
     * from the constants, as lastSyncDelays does from LAST_SYNC_DELAY.
     */
    @DatabaseField(columnName = USERNAME)
    private String username;

    /**
     * Stored exactly as set.
     */
    @DatabaseField(columnName = PASSWORD)
    private String password;

    @DatabaseField(columnName = ACCOUNT_LATITUDE)
    private String accountLat;

    @DatabaseField(columnName = ACCOUNT_LONGITUDE)
    private String accountLong;

    /**
     * Free-text location, separate from the latitude and longitude fields.
     */
    @DatabaseField(columnName = LOCATION_STRING)
    private String accountLocation;

    /**
     * Stored as text, so any arithmetic on points needs a conversion by the caller.
     */
    @DatabaseField(columnName = POINT)
    private String point;

    /**
     * Primitive boolean, so a new entity defaults to false until it is set.
     */
    @DatabaseField(columnName = IS_VIP)
    private boolean isVip;

    /**
     * Primitive boolean with a default of false, like isVip.
     */
    @DatabaseField(columnName = IS_ACCESS_CODE)
    private boolean isAccessCode;

    /**
     * Null until the first sync of this kind writes a value.
     */
    @DatabaseField(columnName = LAST_SYNC_RECORDS)
    private String lastSyncRecords;

    @DatabaseField(columnName = LAST_SYNC_EVENTS)
    private String lastSyncEvents;

    @DatabaseField(columnName = LAST_SYNC_DELAY)
    private String lastSyncDelays;

    @DatabaseField(columnName = LAST_SYNC_DOCTOR)
    private String lastSyncDoctors;

    @DatabaseField(columnName = EMAIL)
    private String email;

    @DatabaseField(columnName = LAST_SYNC_STATISTIC)
    private String lastSyncStatistics;

    @DatabaseField(columnName = LAST_SYNC_MEDICAL_HISTORY)
    private String lastSyncMedicalHistory;

    @DatabaseField(columnName = LAST_SYNC_ALLERGY)
    private String lastSyncAllergy;

    @DatabaseField(columnName = LAST_SYNC_VACCINE)
    private String lastSyncVaccine;

    @DatabaseField(columnName = LAST_SYNC_MEDICATION)
    private String lastSyncMedication;

    @DatabaseField(columnName = LAST_SYNC_ONLINE_CONSULTATIONS)
    private String lastSyncOnlineConsultations;

    @DatabaseField(columnName = LAST_SYNC_ONLINE_CONSULTATION_APPOINTMENTS)
    private String lastSyncOnlineConsultationAppointments;

    @DatabaseField(columnName = LAST_SYNC_OFFLINE_CONSULTATIONS)
    private String lastSyncOfflineConsultations;

    @DatabaseField(columnName = LAST_SYNC_OFFLINE_CONSULTATION_APPOINTMENTS)
    private String lastSyncOfflineConsultationAppointments;

    /**
     * Kept as a single string, so any list structure must be encoded and decoded by callers.
     */
    @DatabaseField(columnName = LOCATION_HISTORY)
    private String locationHistory;

    /**
     * Getters and setters only read and write fields; ORMLite accesses the fields directly unless
     * told to use accessors, so renaming these does not change persistence.
     */
    public String getLastSyncOfflineConsultationAppointments() {
        return lastSyncOfflineConsultationAppointments;
    }

    public void setLastSyncOfflineConsultationAppointments(String lastSyncOfflineConsultationAppointments) {
        this.lastSyncOfflineConsultationAppointments = lastSyncOfflineConsultationAppointments;
    }

    public String getLastSyncOnlineConsultationAppointments() {
        return lastSyncOnlineConsultationAppointments;
    }

    public void setLastSyncOnlineConsultationAppointments(String lastSyncOnlineConsultationAppointments) {
        this.lastSyncOnlineConsultationAppointments = lastSyncOnlineConsultationAppointments;
    }

    public String getLastSyncOfflineConsultations() {
        return lastSyncOfflineConsultations;
    }

    public void setLastSyncOfflineConsultations(String lastSyncOfflineConsultations) {
        this.lastSyncOfflineConsultations = lastSyncOfflineConsultations;
    }

    public String getLastSyncOnlineConsultations() {
        return lastSyncOnlineConsultations;
    }

    public void setLastSyncOnlineConsultations(String lastSyncOnlineConsultations) {
        this.lastSyncOnlineConsultations = lastSyncOnlineConsultations;
    }

    public String getLastSyncMedication() {
        return lastSyncMedication;
    }

    public void setLastSyncMedication(String lastSyncMedication) {
        this.lastSyncMedication = lastSyncMedication;
    }

    public String getAccountLat() {
        return accountLat;
    }

    public void setAccountLat(String accountLat) {
        this.accountLat = accountLat;
    }

    public String getAccountLocation() {
        return accountLocation;
    }

    public void setAccountLocation(String accountLocation) {
        this.accountLocation = accountLocation;
    }

    public String getAccountLong() {
        return accountLong;
    }

    public void setAccountLong(String accountLong) {
        this.accountLong = accountLong;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    /**
     * Boolean getters use the "is" prefix while their setters are named setIsVip and
     * setIsAccessCode.
     */
    public boolean isVip() {
        return isVip;
    }

    public void setIsVip(boolean is_vip) {
        this.isVip = is_vip;
    }

    public boolean isAccessCode() {
        return isAccessCode;
    }

    public void setIsAccessCode(boolean is_access_code) {
        this.isAccessCode = is_access_code;
    }

    public String getLastSyncRecords() {
        return lastSyncRecords;
    }

    public void setLastSyncRecords(String lastSyncRecords) {
        this.lastSyncRecords = lastSyncRecords;
    }

    public String getLastSyncEvents() {
        return lastSyncEvents;
    }

    public void setLastSyncEvents(String lastSyncEvents) {
        this.lastSyncEvents = lastSyncEvents;
    }

    public String getLastSyncDoctors() {
        return lastSyncDoctors;
    }

    public void setLastSyncDoctors(String lastSyncDoctors) {
        this.lastSyncDoctors = lastSyncDoctors;
    }

    public String getLastSyncDelays() {
        return lastSyncDelays;
    }

    public void setLastSyncDelays(String lastSyncDelays) {
        this.lastSyncDelays = lastSyncDelays;
    }

    public String getLastSyncStatistics() {
        return lastSyncStatistics;
    }

    public void setLastSyncStatistics(String lastSyncStatistics) {
        this.lastSyncStatistics = lastSyncStatistics;
    }

    public String getLocationHistory() {
        return locationHistory;
    }

    public void setLocationHistory(String locationHistory) {
        this.locationHistory = locationHistory;
    }

    public String getLastSyncMedicalHistory() {
        return lastSyncMedicalHistory;
    }

    public void setLastSyncMedicalHistory(String lastSyncMedicalHistory) {
        this.lastSyncMedicalHistory = lastSyncMedicalHistory;
    }

    public String getLastSyncAllergy() {
        return lastSyncAllergy;
    }

    public void setLastSyncAllergy(String lastSyncAllergy) {
        this.lastSyncAllergy = lastSyncAllergy;
    }


    public String getLastSyncVaccine() {
        return lastSyncVaccine;
    }

    public void setLastSyncVaccine(String lastSyncVaccine) {
        this.lastSyncVaccine = lastSyncVaccine;
    }
}
