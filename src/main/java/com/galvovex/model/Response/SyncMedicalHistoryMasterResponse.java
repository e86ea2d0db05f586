/*
 * Binds SyncPageResponse to MedicalHistorySectionResponse, typing getCollection() to those items.
 */
package com.galvovex.model.Response;

public class SyncMedicalHistoryMasterResponse extends SyncPageResponse<MedicalHistorySectionResponse> {
}
