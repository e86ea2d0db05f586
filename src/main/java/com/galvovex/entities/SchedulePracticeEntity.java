/*
 * Maps one schedule slot to the ORMLite table "schedulepracticeentity": a day number and its name,
 * start and end text, a status and the owning partner id. Because the class implements
 * Serializable, instances can go through Java serialization. BaseEntity's fields are included in
 * that only if BaseEntity is Serializable too.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "schedulepracticeentity")
public class SchedulePracticeEntity extends BaseEntity implements Serializable {
    public final static String SCHEDULABLE_TYPE = "schedulable_type";
    public static final String PARTNER_ID = "partner_id";
    public final static String DAY = "day";
    public final static String NAME_OF_THE_DAY = "name_of_the_day";
    public final static String START = "start";
    public final static String END = "end";
    public final static String RESOURCE_STATUS = "resource_status";

    @DatabaseField(columnName = "schedulable_type")
    private String schedulableType;

    /**
     * A plain int column with no foreign key tying it to another table; an unset value is 0.
     */
    @DatabaseField(columnName = "partner_id")
    private int partnerId;

    /**
     * day and nameOfTheDay are separate columns that nothing keeps consistent, so setting one
     * leaves the other unchanged.
     */
    @DatabaseField(columnName = "day")
    private int day;

    @DatabaseField(columnName = "name_of_the_day")
    private String nameOfTheDay;

    /**
     * start and end are free text. ORMLite stores them as given, without parsing them or checking
     * that start comes before end.
     */
    @DatabaseField(columnName = "start")
    private String start;

    @DatabaseField(columnName = "end")
    private String end;

    @DatabaseField(columnName = "resource_status")
    private String resourceStatus;

    public int getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }

    public String getSchedulableType() {
        return schedulableType;
    }

    public void setSchedulableType(String schedulableType) {
        this.schedulableType = schedulableType;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getNameOfTheDay() {
        return nameOfTheDay;
    }

    public void setNameOfTheDay(String nameOfTheDay) {
        this.nameOfTheDay = nameOfTheDay;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getResourceStatus() {
        return resourceStatus;
    }

    public void setResourceStatus(String resourceStatus) {
        this.resourceStatus = resourceStatus;
    }
}
