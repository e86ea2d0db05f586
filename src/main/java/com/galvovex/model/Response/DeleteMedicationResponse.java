/*
 * Wraps a list of SyncMedicationResponse entries, read through one getter.
 */
package com.galvovex.model.Response;

import java.util.List;

public class DeleteMedicationResponse {
    private List<SyncMedicationResponse> medications;

    public List<SyncMedicationResponse> getMedications() {
        return medications;
    }
}
