/*
 * Read-only medication line: name, plus quantity, dosage, duration and frequency_times as ints,
 * with unit and notes as text. Unset ints read 0, so a dosage of 0 cannot be told apart from a
 * missing one.
 */
package com.galvovex.model;

public class SOAPMedicationModel {
    private String name;
    private int quantity;
    private int dosage;
    private String dosage_unit;
    private int duration;
    private int frequency_times;
    private String notes;

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getDosage() {
        return dosage;
    }

    public String getDosage_unit() {
        return dosage_unit;
    }

    public int getDuration() {
        return duration;
    }

    public int getFrequency_times() {
        return frequency_times;
    }

    public String getNotes() {
        return notes;
    }
}
