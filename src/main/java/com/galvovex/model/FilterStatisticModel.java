/*
 * Wraps a ChartInfoEntity with a checked flag, so a list can track a selection state for each
 * entry without changing the entity.
 */
package com.galvovex.model;

import com.galvovex.entities.ChartInfoEntity;

public class FilterStatisticModel {
    private ChartInfoEntity entity;
    private boolean checked;

    public ChartInfoEntity getEntity() {
        return entity;
    }

    public void setEntity(ChartInfoEntity entity) {
        this.entity = entity;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
