/*
 * Maps the appointment table. It links to a profile, partner, location and service through plain
 * int ids. The schedule is held in three string columns, dateTime, date and time, with the visit's
 * progress in further string columns. Queue data sits in an int and a separate string. Two more
 * fields hold the related doctor and location objects but have no column annotations, so ORMLite
 * neither writes nor reads them; they are null after a query until set.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Appointment of a profile. doctor and location are not columns; database.Appointment fills
 * them after each query.
 */
@DatabaseTable(tableName = "appointment")
public class AppointmentEntity extends BaseEntity {

    public static final String PROFILE_ID = "profile_id";
    /**
     * Column names here are snake_case, unlike the allergy table's camelCase, so always query
     * through these constants.
     */
    @DatabaseField(columnName = PROFILE_ID)
    private int profileId;

    public static final String PARTNER_ID = "partner_id";
    @DatabaseField(columnName = PARTNER_ID)
    private int partnerId;

    public static final String LOCATION_ID = "location_id";
    /**
     * Holds only the id; the location object itself sits in the location field below.
     */
    @DatabaseField(columnName = LOCATION_ID)
    private int locationId;

    public static final String SERVICE_ID = "service_id";
    @DatabaseField(columnName = SERVICE_ID)
    private int serviceId;

    public static final String DATETIME = "datetime";
    /**
     * dateTime, date and time are independent columns: setting one does not change the others.
     * Being strings, they sort as text in queries.
     */
    @DatabaseField(columnName = DATETIME)
    private String dateTime;

    public static final String DATE = "date";
    @DatabaseField(columnName = DATE)
    private String date;

    public static final String TIME = "time";
    @DatabaseField(columnName = TIME)
    private String time;

    public static final String TYPE = "type";
    /**
     * Type, state and consultation are stored as given; nothing in this class limits their values.
     */
    @DatabaseField(columnName = TYPE)
    private String type;

    public static final String NOTES = "notes";
    @DatabaseField(columnName = NOTES)
    private String notes;

    public static final String STATE = "state";
    @DatabaseField(columnName = STATE)
    private String state;

    public static final String CONSULTATION = "consultation";
    @DatabaseField(columnName = CONSULTATION)
    private String consultation;

    public static final String STARTED_AT = "started_at";
    /**
     * Started and completed times are strings as well, with nothing here checking their format.
     */
    @DatabaseField(columnName = STARTED_AT)
    private String startedAt;

    public static final String COMPLETED_AT = "completed_at";
    @DatabaseField(columnName = COMPLETED_AT)
    private String completedAt;

    public static final String VALID = "valid";
    /**
     * A Boolean wrapper, so the column can hold null as well as true or false.
     */
    @DatabaseField(columnName = VALID)
    private Boolean valid;

    public static final String QUEUE = "queue";
    /**
     * Two columns: queue is an int that defaults to 0, and queueNumber below is a separate string.
     */
    @DatabaseField(columnName = QUEUE)
    private int queue;

    public static final String QUEUE_NUMBER = "queue_number";
    @DatabaseField(columnName = QUEUE_NUMBER)
    private String queueNumber;

    public static final String INITIAL_APPOINTMENT_ID = "initial_appointment_id";
    /**
     * Unlike the other ids this is a String, so compare it as text.
     */
    @DatabaseField(columnName = INITIAL_APPOINTMENT_ID)
    private String initialAppointmentId;

    private DoctorEntity doctor;
    private PartnerLocationEntity location;

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getConsultation() {
        return consultation;
    }

    public void setConsultation(String consultation) {
        this.consultation = consultation;
    }

    public String getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(String startedAt) {
        this.startedAt = startedAt;
    }

    public String getCompletedAt() {
        return completedAt;
    }

    public void setCompletedAt(String completedAt) {
        this.completedAt = completedAt;
    }

    /**
     * May return null; unboxing it into a boolean would throw.
     */
    public Boolean getValid() {
        return valid;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    public int getQueue() {
        return queue;
    }

    public void setQueue(int queue) {
        this.queue = queue;
    }

    public String getQueueNumber() {
        return queueNumber;
    }

    public void setQueueNumber(String queueNumber) {
        this.queueNumber = queueNumber;
    }

    public String getInitialAppointmentId() {
        return initialAppointmentId;
    }

    public void setInitialAppointmentId(String initialAppointmentId) {
        this.initialAppointmentId = initialAppointmentId;
    }

    public DoctorEntity getDoctor() {
        return doctor;
    }

    public void setDoctor(DoctorEntity doctor) {
        this.doctor = doctor;
    }

    public PartnerLocationEntity getLocation() {
        return location;
    }

    public void setLocation(PartnerLocationEntity location) {
        this.location = location;
    }
}
