/*
 * Binds SyncPageResponse to SyncRecordResponse, so getCollection() yields
 * List<SyncRecordResponse>.
 */
package com.galvovex.model.Response;

public class SyncMasterRecordResponse extends SyncPageResponse<SyncRecordResponse> {
}
