/*
 * Wraps a MedicalHistoryModel with a checked flag, so a list can track a selection state for each
 * entry without changing the entries themselves.
 */
package com.galvovex.model;

import com.galvovex.model.Response.MedicalHistoryModel;

public class FilterQuestionModel {
    private MedicalHistoryModel entity;
    private boolean checked;

    public MedicalHistoryModel getEntity() {
        return entity;
    }

    public void setEntity(MedicalHistoryModel entity) {
        this.entity = entity;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
