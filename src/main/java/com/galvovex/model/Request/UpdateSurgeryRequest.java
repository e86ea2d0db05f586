/*
 * Extends SurgeryRequest with the id of the surgery to change; Gson also writes the inherited
 * fields.
 */
package com.galvovex.model.Request;

import com.google.gson.annotations.SerializedName;

public class UpdateSurgeryRequest extends SurgeryRequest {
    @SerializedName("surgery_id")
    private int surgeryId;

    public int getSurgeryId() {
        return surgeryId;
    }

    public void setSurgeryId(int surgeryId) {
        this.surgeryId = surgeryId;
    }
}
