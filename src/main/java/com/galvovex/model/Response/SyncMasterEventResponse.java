/*
 * Binds SyncPageResponse to SyncEventResponse, so getCollection() yields List<SyncEventResponse>.
 */
package com.galvovex.model.Response;

public class SyncMasterEventResponse extends SyncPageResponse<SyncEventResponse> {
}
