/*
 * Maps one practice location of a partner to the partner_location table through ORMLite. Every
 * value, coordinates included, is held as text or a boolean. Callers parse latitude, longitude and
 * the JSON columns themselves after reading, and serialize them to text before calling the
 * setters. Each column name is a public constant shared by the annotation and by query code, and
 * the getters and setters pass values through without checks.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Practice location of a partner. owner, attachments and the schedule are stored as JSON text.
 */
@DatabaseTable(tableName = "partner_location")
public class PartnerLocationEntity extends BaseEntity {

    public static final String PARTNER_ID = "partner_id";
    /**
     * Kept as a String, unlike the int profile ids in the other entities, so filters on this
     * column compare text.
     */
    @DatabaseField(columnName = PARTNER_ID)
    private String partnerId;

    public static final String NAME = "name";
    @DatabaseField(columnName = NAME)
    private String name;

    public static final String RESOURCE_STATUS = "resource_status";
    /**
     * Free text; this class does not limit which status values may be stored.
     */
    @DatabaseField(columnName = RESOURCE_STATUS)
    private String resourceStatus;

    public static final String ADDRESS = "address";
    @DatabaseField(columnName = ADDRESS)
    private String address;

    public static final String CITY = "city";
    @DatabaseField(columnName = CITY)
    private String city;

    public static final String PROVINCE = "province";
    @DatabaseField(columnName = PROVINCE)
    private String province;

    public static final String COUNTRY = "country";
    @DatabaseField(columnName = COUNTRY)
    private String country;

    public static final String LATITUDE = "latitude";
    /**
     * Stored as text, so a value such as "45.5" has to be parsed to a number before any distance
     * math, and a null or malformed value must be handled at that point.
     */
    @DatabaseField(columnName = LATITUDE)
    private String latitude;

    public static final String LONGITUDE = "longitude";
    @DatabaseField(columnName = LONGITUDE)
    private String longitude;

    public static final String ONLINE = "online";
    /**
     * Plain boolean, false on a new instance until setOnline(true) is called.
     */
    @DatabaseField(columnName = ONLINE)
    private boolean online;

    public static final String OWNER = "owner";
    /**
     * Raw JSON text; a null here stays null in the getter, so readers must check for it before
     * parsing.
     */
    @DatabaseField(columnName = OWNER)
    private String owner;

    public static final String ATTACHMENTS = "attachments";
    @DatabaseField(columnName = ATTACHMENTS)
    private String attachments;

    /**
     * The constant's name differs from its column string, so queries on this column should use
     * SCHEDULE rather than retyping the column name.
     */
    public static final String SCHEDULE = "partner_practice_locations_schedule";
    @DatabaseField(columnName = SCHEDULE)
    private String partnerPracticeLocationsSchedule;

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResourceStatus() {
        return resourceStatus;
    }

    public void setResourceStatus(String resourceStatus) {
        this.resourceStatus = resourceStatus;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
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

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getAttachments() {
        return attachments;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    public String getPartnerPracticeLocationsSchedule() {
        return partnerPracticeLocationsSchedule;
    }

    public void setPartnerPracticeLocationsSchedule(String partnerPracticeLocationsSchedule) {
        this.partnerPracticeLocationsSchedule = partnerPracticeLocationsSchedule;
    }
}
