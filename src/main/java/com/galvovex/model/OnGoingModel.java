/*
 * Serializable pairing of a MedicationEntity with a java.util.Date, each stored and returned by
 * reference.
 */
package com.galvovex.model;

import com.galvovex.entities.MedicationEntity;

import java.io.Serializable;
import java.util.Date;

public class OnGoingModel implements Serializable
{
    private Date Dates;
    private MedicationEntity medicationEntity;

    public MedicationEntity getMedicationEntity() {
        return medicationEntity;
    }

    public void setMedicationEntity(MedicationEntity medicationEntity) {
        this.medicationEntity = medicationEntity;
    }


    public Date getDates() {
        return Dates;
    }

    /**
     * The Date is stored as given, not copied, so later changes to the caller's Date show through
     * getDates.
     */
    public void setDates(Date date) {
        this.Dates = date;
    }
}
