/*
 * Adds no members of its own: SyncPageResponse with SyncChartResponse fixed as the type argument.
 */
package com.galvovex.model.Response;

public class SyncStatisticResponse extends SyncPageResponse<SyncChartResponse> {
}
