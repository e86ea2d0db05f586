/*
 * Binds SyncPageResponse to MasterMessageResponse, typing getCollection() to those items.
 */
package com.galvovex.model.Response;

public class SyncMasterDelayMessageResponse extends SyncPageResponse<MasterMessageResponse> {
}
