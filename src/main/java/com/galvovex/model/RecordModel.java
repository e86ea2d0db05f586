/*
 * Pairs a RecordEntity with a boolean selection flag, false by default; the entity is null until
 * setEntity is called.
 */
package com.galvovex.model;

import com.galvovex.entities.RecordEntity;

public class RecordModel {
    RecordEntity entity;
    boolean selectedState;

    public RecordEntity getEntity() {
        return entity;
    }

    public void setEntity(RecordEntity entity) {
        this.entity = entity;
    }

    public boolean isSelectedState() {
        return selectedState;
    }

    public void setSelectedState(boolean selectedState) {
        this.selectedState = selectedState;
    }
}
