/*
 * Maps a medical record to the record table through ORMLite, with a public constant naming each
 * column for use in annotations and queries. Besides plain values, it holds a foreign reference to
 * a MedicationEntity. Saving a record writes only that medication's id, and a record read back
 * holds a medication object that must be refreshed before its other fields are used. The int ids
 * and the isSync flag default to 0 and false on a new instance.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Medical record of a profile. The column names are the camelCase field names, except meds,
 * which stores the linked medication's id.
 */
@DatabaseTable(tableName = "record")
public class RecordEntity extends BaseEntity {

    public static final String PROFILE_ID = "profileId";
    /**
     * profileId and accountId are separate plain ints, and nothing here checks that they belong
     * together. Either one is 0 when it has never been set.
     */
    @DatabaseField(columnName = PROFILE_ID)
    private int profileId;

    public static final String ACCOUNT_ID = "accountId";
    @DatabaseField(columnName = ACCOUNT_ID)
    private int accountId;

    public static final String EVENT_ID = "eventId";
    /**
     * Plain int, stored as 0 when no event id was set.
     */
    @DatabaseField(columnName = EVENT_ID)
    private int eventId;

    public static final String EVENT_TYPE = "eventType";
    @DatabaseField(columnName = EVENT_TYPE)
    private String eventType;

    public static final String TYPE = "type";
    @DatabaseField(columnName = TYPE)
    private String type;

    public static final String SUB_TYPE = "subType";
    @DatabaseField(columnName = SUB_TYPE)
    private String subType;

    public static final String STATUS = "status";
    @DatabaseField(columnName = STATUS)
    private String status;

    public static final String DATE = "date";
    /**
     * Held as a java.util.Date and shared by reference with whoever calls the getter or setter.
     */
    @DatabaseField(columnName = DATE)
    private Date date;

    public static final String LOCATION = "location";
    @DatabaseField(columnName = LOCATION)
    private String location;

    public static final String DOCTOR_NAME = "doctorName";
    @DatabaseField(columnName = DOCTOR_NAME)
    private String doctorName;

    public static final String RESULT = "result";
    @DatabaseField(columnName = RESULT)
    private String result;

    public static final String NOTES = "notes";
    @DatabaseField(columnName = NOTES)
    private String notes;

    public static final String PHOTO = "photo";
    /**
     * Plain text; this class neither loads nor checks whatever the value refers to.
     */
    @DatabaseField(columnName = PHOTO)
    private String photo;

    public static final String TAGS = "tags";
    @DatabaseField(columnName = TAGS)
    private String tags;

    public static final String IS_SYNC = "isSync";
    /**
     * False on a new record, so it counts as not synced until setIsSync(true) is called.
     */
    @DatabaseField(columnName = IS_SYNC)
    private boolean isSync;

    public static final String MEDS = "meds";
    /**
     * Foreign field: ORMLite writes only the medication's id into meds, so the medication must
     * already be saved and have an id. Without foreignAutoRefresh, a queried record holds a
     * MedicationEntity with only its id filled in, and the DAO's refresh is needed before its
     * other fields can be read. A null medication stores NULL.
     */
    @DatabaseField(columnName = MEDS, foreign = true)
    private MedicationEntity medication;

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public boolean isSync() {
        return isSync;
    }

    public void setIsSync(boolean isSync) {
        this.isSync = isSync;
    }

    public MedicationEntity getMedication() {
        return medication;
    }

    /**
     * Sets the reference only; nothing is written until the record itself is created or updated
     * through a DAO.
     */
    public void setMedication(MedicationEntity medication) {
        this.medication = medication;
    }
}
