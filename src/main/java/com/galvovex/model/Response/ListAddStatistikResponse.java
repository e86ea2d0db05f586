/*
 * Wraps a list of AddStatistikResponse entries, each of which may itself hold nested child
 * statistics.
 */
package com.galvovex.model.Response;

import java.util.List;

public class ListAddStatistikResponse {
    List<AddStatistikResponse> statistics;

    public List<AddStatistikResponse> getStatistics() {
        return statistics;
    }

    public void setStatistics(List<AddStatistikResponse> statistics) {
        this.statistics = statistics;
    }
}
