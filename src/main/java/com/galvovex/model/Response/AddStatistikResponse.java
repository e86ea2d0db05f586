/*
 * Extends SyncChartResponse with a list of further SyncChartResponse entries in child_statistics,
 * so one statistic can hold nested ones.
 */
package com.galvovex.model.Response;

import java.util.List;

public class AddStatistikResponse extends SyncChartResponse{
    List<SyncChartResponse> child_statistics;

    public List<SyncChartResponse> getChild_statistics() {
        return child_statistics;
    }

    public void setChild_statistics(List<SyncChartResponse> child_statistics) {
        this.child_statistics = child_statistics;
    }
}
