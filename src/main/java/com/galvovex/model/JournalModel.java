/*
 * Pairs an EventEntity with a selection flag that defaults to false; both are read and written
 * through plain accessors.
 */
package com.galvovex.model;

import com.galvovex.entities.EventEntity;

public class JournalModel {
    EventEntity entity;
    boolean selectedState;

    public EventEntity getEntity() {
        return entity;
    }

    public void setEntity(EventEntity entity) {
        this.entity = entity;
    }

    public boolean isSelectedState() {
        return selectedState;
    }

    public void setSelectedState(boolean selectedState) {
        this.selectedState = selectedState;
    }
}
