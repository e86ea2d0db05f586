/*
 * Binds SyncPageResponse to MedicalHistoryResponse, typing getCollection() to those items.
 */
package com.galvovex.model.Response;

public class SyncMedicalHistoryResponse extends SyncPageResponse<MedicalHistoryResponse> {
}
