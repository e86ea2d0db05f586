/*
 * Serializable immunization record whose setters each assign one field and return this, so calls
 * chain, for example new ImmunizationDetail().setId(3).setStatus(s). Getters read the fields back
 * unchanged.
 */
package com.galvovex.model;

import java.io.Serializable;

public class ImmunizationDetail implements Serializable
{
    /**
     * Starts at -1111 until setId is called, so an unset id differs from an id of zero.
     */
    int id=-1111;
    /**
     * String fields start as empty strings, not null, so getters return non-null text unless a
     * setter was passed null.
     */
    String immunizationType="";
    String immunizationName="";
    String reminder="";
    String status="";
    String key="";
    String doctor="";
    String dateTaken="";

    /**
     * Returning this lets setKey start or continue a chain; no null check is made.
     */
    public ImmunizationDetail setKey(String key) {
        this.key = key;
        return this;
    }

    public ImmunizationDetail setId(int id) {
        this.id = id;
        return this;
    }

    public ImmunizationDetail setImmunizationType(String immunizationType)
    {
        this.immunizationType=immunizationType;
        return this;
    }

    public ImmunizationDetail setImmunizationName(String immunizationName)
    {
        this.immunizationName=immunizationName;
        return this;
    }

    public ImmunizationDetail setReminder(String reminder)
    {
        this.reminder=reminder;
        return this;
    }

    public ImmunizationDetail setStatus(String status)
    {
        this.status=status;
        return this;
    }

    public ImmunizationDetail setDoctor(String doctor)
    {
        this.doctor=doctor;
        return this;
    }

    public ImmunizationDetail setDateTaken(String dateTaken)
    {
        this.dateTaken=dateTaken;
        return this;
    }

    public String getKey()
    {
        return key;
    }

    public int getId()
    {
        return id;
    }

    public String getImmunizationType()
    {
            return immunizationType;
    }

    public String getImmunizationName()
    {
            return immunizationName;
    }

    public String getReminder()
    {
            return reminder;
    }

    public String getStatus()
    {
            return status;
    }

    public String getDoctor() {
        return doctor;
    }

    public String getDateTaken() {
        return dateTaken;
    }
}
