/*
 * Persists one medication entry in the medication table through ORMLite, tied to a profile by
 * profile_id and to a drug by drug_id. Each entry holds a name, frequency, duration and dosage
 * amounts with their unit strings, an ongoing flag, a date and notes. The three Double amounts can
 * be stored as null, but their getters turn null into 0.0. Callers therefore never get null from
 * them, but also cannot tell an unset amount from a real zero. Units are kept apart from their
 * amounts as free strings.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "medication")
public class MedicationEntity extends BaseEntity {

    public static final String PROFILE_ID = "profile_id";
    public static final String MEDICATION_ID = "medication_id";
    public static final String NAME = "name";
    public static final String FREQUENCY = "frequency";
    public static final String DURATION = "duration";
    public static final String DURATION_UNIT = "duration_unit";
    public static final String DOSAGE = "dosage";
    public static final String DOSAGE_UNIT = "dosage_unit";
    public static final String ONGOING = "ongoing";
    /**
     * The constant is DATE but the column is named "dates", so queries must use the constant.
     */
    public static final String DATE = "dates";
    public static final String DRUG_ID = "drug_id";
    public static final String NOTES = "notes";


    @DatabaseField(columnName = PROFILE_ID)
    private int profile_id;
    @DatabaseField(columnName = MEDICATION_ID)
    private String medication_id;
    /**
     * Field medication_name maps to the column "name", so query by NAME, not by the field name.
     */
    @DatabaseField(columnName = NAME)
    private String medication_name;
    @DatabaseField(columnName = FREQUENCY)
    private Double frequency;
    @DatabaseField(columnName = DURATION)
    private Double duration;
    @DatabaseField(columnName = DURATION_UNIT)
    private String duration_unit;
    @DatabaseField(columnName = DOSAGE)
    private Double dosage;
    @DatabaseField(columnName = DOSAGE_UNIT)
    private String dosage_unit;
    /**
     * Field isOngoing maps to column "ongoing". Its getter is isOngoing() and its setter is
     * setIsOngoing().
     */
    @DatabaseField(columnName = ONGOING)
    private boolean isOngoing;
    /**
     * The getter and setter pass the same mutable Date instance, so changing the returned Date
     * changes this entity too.
     */
    @DatabaseField(columnName = DATE)
    private Date date;
    @DatabaseField(columnName = DRUG_ID)
    private int drug_id;
    @DatabaseField(columnName = NOTES)
    private String notes;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }

    public boolean isOngoing() {
        return isOngoing;
    }

    public void setIsOngoing(boolean isOngoing) {
        this.isOngoing = isOngoing;
    }

    public String getMedication_id() {
        return medication_id;
    }

    public void setMedication_id(String medication_id) {
        this.medication_id = medication_id;
    }

    public String getMedication_name() {
        return medication_name;
    }

    public void setMedication_name(String medication_name) {
        this.medication_name = medication_name;
    }

    public Double getFrequency() {
        // Null becomes 0.0, so a row whose frequency column is null reads as 0.0.
        // setFrequency(null) still stores null, and the column keeps it.
        return frequency != null ? frequency : new Double(0.00);
    }

    public void setFrequency(Double frequency) {
        this.frequency = frequency;
    }

    public Double getDuration() {
        // Same null-to-0.0 fallback as getFrequency.
        return duration != null ? duration : new Double(0.00);
    }

    public void setDuration(Double duration) {
        this.duration = duration;
    }

    public String getDuration_unit() {
        return duration_unit;
    }

    public void setDuration_unit(String duration_unit) {
        this.duration_unit = duration_unit;
    }

    public Double getDosage() {
        // Same null-to-0.0 fallback as getFrequency.
        return dosage != null ? dosage : new Double(0.00);
    }

    public void setDosage(Double dosage) {
        this.dosage = dosage;
    }

    public String getDosage_unit() {
        return dosage_unit;
    }

    public void setDosage_unit(String dosage_unit) {
        this.dosage_unit = dosage_unit;
    }

    public int getDrug_id() {
        return drug_id;
    }

    public void setDrug_id(int drug_id) {
        this.drug_id = drug_id;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

}
