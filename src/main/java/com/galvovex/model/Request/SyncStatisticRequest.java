/*
 * Reuses SyncRecordRequest's paging and sync fields unchanged, adding nothing of its own.
 */
package com.galvovex.model.Request;

public class SyncStatisticRequest extends SyncRecordRequest {
}
