/*
 * Binds SyncPageResponse to SyncMedicationResponse, typing getCollection() to those items.
 */
package com.galvovex.model.Response;

public class SyncMasterMedicationResponse extends SyncPageResponse<SyncMedicationResponse> {
}
