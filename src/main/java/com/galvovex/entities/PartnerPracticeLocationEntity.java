/*
 * Maps a partner's practice location to the ORMLite table "partnerpracticelocationentity", one
 * column per field, with matching public name constants for queries.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "partnerpracticelocationentity")
public class PartnerPracticeLocationEntity extends BaseEntity {
    public static final String LOCATION_ID = "location_id";
    public static final String RATE = "rate";
    public static final String RESOURCE_STATUS = "resource_status";
    public static final String SCHEDULES = "schedules";
    public static final String PARTNER_ID = "partner_id";

    /**
     * locationId and partnerId are plain int columns, not foreign references, so ORMLite neither
     * checks nor loads related rows. An unset id reads back as 0.
     */
    @DatabaseField(columnName = "location_id")
    private int locationId;

    /**
     * rate is kept as a String, so it holds whatever text was set, with no numeric check.
     */
    @DatabaseField(columnName = "rate")
    private String rate;

    @DatabaseField(columnName = "resource_status")
    private String resourceStatus;

    /**
     * schedules is a single String column, so ORMLite stores exactly the text set here and parses
     * nothing.
     */
    @DatabaseField(columnName = "schedules")
    private String schedules;

    @DatabaseField(columnName = "partner_id")
    private int partnerId;

    public String getSchedules() {
        return schedules;
    }

    public void setSchedules(String schedules) {
        this.schedules = schedules;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getResourceStatus() {
        return resourceStatus;
    }

    public void setResourceStatus(String resourceStatus) {
        this.resourceStatus = resourceStatus;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }
}
