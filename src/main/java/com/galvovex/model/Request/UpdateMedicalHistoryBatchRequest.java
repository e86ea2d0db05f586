/*
 * Wraps a list of medical history update requests so they travel as one batch; the list is kept by
 * reference.
 */
package com.galvovex.model.Request;

import java.io.Serializable;
import java.util.List;

public class UpdateMedicalHistoryBatchRequest implements Serializable {
    /**
     * Java serialization of the batch needs every element in this list to be serializable.
     */
    List<UpdateMedicalHistoryRequest> medical_histories;

    public List<UpdateMedicalHistoryRequest> getMedical_histories() {
        return medical_histories;
    }

    public void setMedical_histories(List<UpdateMedicalHistoryRequest> medical_histories) {
        this.medical_histories = medical_histories;
    }
}
