/*
 * Adds a list of SyncChartResponse statistics to what APIBaseResponse carries, and can be
 * serialized.
 */
package com.galvovex.model.Response;

import java.io.Serializable;
import java.util.List;

public class TaskAcceptStatisticResponse extends APIBaseResponse implements Serializable {

    List<SyncChartResponse> statistics;

    public List<SyncChartResponse> getStatistics() {
        return statistics;
    }

    public void setStatistics(List<SyncChartResponse> statistics) {
        this.statistics = statistics;
    }
}
