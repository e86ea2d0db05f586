/*
 * A statistic entry that adds a chart id and a list of child entries to the inherited fields, so
 * one request holds a parent and its children together; chart_id may be null.
 */
package com.galvovex.model.Request;

import java.util.List;

public class AddStatisticRequest extends AddStatisticChildRequest {
    private Integer chart_id;
    private List<AddStatisticChildRequest> child_statistics;

    public Integer getChart_id() {
        return chart_id;
    }

    public void setChart_id(Integer chart_id) {
        this.chart_id = chart_id;
    }

    public void setChild_statistics(List<AddStatisticChildRequest> child_statistics) {
        this.child_statistics = child_statistics;
    }
}
