/*
 * Wraps a list of statistic requests under one field; the list starts null and is stored and
 * returned by reference.
 */
package com.galvovex.model.Request;

import java.util.List;

public class ListAddStatisticRequest {
    List<AddStatisticRequest> statistics;

    public List<AddStatisticRequest> getStatistics() {
        return statistics;
    }

    public void setStatistics(List<AddStatisticRequest> statistics) {
        this.statistics = statistics;
    }
}
