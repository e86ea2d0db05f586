/*
 * Binds SyncPageResponse to SyncDrugResponse, so getCollection() yields List<SyncDrugResponse>.
 */
package com.galvovex.model.Response;

public class SyncMasterDrugResponse extends SyncPageResponse<SyncDrugResponse> {
}
