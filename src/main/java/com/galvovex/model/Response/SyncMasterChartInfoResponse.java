/*
 * Binds SyncPageResponse to SyncChartInforResponse, typing getCollection() to those items.
 */
package com.galvovex.model.Response;

public class SyncMasterChartInfoResponse extends SyncPageResponse<SyncChartInforResponse> {
}
