/*
 * Serializable wrapper that returns several MedicalHistoryResponse entries at once in
 * medical_histories, read and replaced as one list.
 */
package com.galvovex.model.Response;

import java.io.Serializable;
import java.util.List;

public class UpdateMedicalHistoryBatchResponse implements Serializable {
    List<MedicalHistoryResponse> medical_histories;

    public List<MedicalHistoryResponse> getMedical_histories() {
        return medical_histories;
    }

    public void setMedical_histories(List<MedicalHistoryResponse> medical_histories) {
        this.medical_histories = medical_histories;
    }
}
