/*
 * Maps one row of the schedule table through ORMLite: a doctor name, the days, start and end
 * hours, and a location, address and city. Days and hours are kept as plain strings, so this class
 * checks neither their format nor that the end hour follows the start hour. Each method just gets
 * or sets one field.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "schedule")
public class ClinicScheduleEntity extends BaseEntity {

    public static final String DOCTOR_NAME = "doctor_name";
    /**
     * The doctor is named by text in doctor_name and is not linked to DoctorEntity as a foreign
     * field, so loading a schedule fetches no doctor row.
     */
    @DatabaseField(columnName = DOCTOR_NAME)
    private String Doctor_name;

    public static final String DAYS = "days";
    /**
     * All days sit in one string column, and splitting it into single days is left to the callers.
     */
    @DatabaseField(columnName = DAYS)
    private String Days;

    public static final String START_HOUR = "start_hour";
    @DatabaseField(columnName = START_HOUR)
    private String Start_hour;

    public static final String END_HOUR = "end_hour";
    @DatabaseField(columnName = END_HOUR)
    private String End_hour;

    public static final String LOCATION = "location";
    @DatabaseField(columnName = LOCATION)
    private String Location;

    public static final String ADDRESS = "address";
    @DatabaseField(columnName = ADDRESS)
    private String Address;

    public static final String CITY = "city";
    @DatabaseField(columnName = CITY)
    private String City;

    public String getDays() {
        return Days;
    }

    public void setDays(String days) {
        Days = days;
    }

    public String getDoctor_name() {
        return Doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        Doctor_name = doctor_name;
    }

    public String getStart_hour() {
        return Start_hour;
    }

    public void setStart_hour(String start_hour) {
        Start_hour = start_hour;
    }

    public String getEnd_hour() {
        return End_hour;
    }

    public void setEnd_hour(String end_hour) {
        End_hour = end_hour;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }
}
