/*
 * Groups a list of record chart requests with a single int record id.
 */
package com.galvovex.model.Request;

import java.util.ArrayList;

public class MasterChartRequest {
    ArrayList<RecordChartRequest> chart_data;
    /**
     * Reads as 0 if never set; this field uses camelCase while chart_data uses underscores.
     */
    int recordId;

    public ArrayList<RecordChartRequest> getChart_data() {
        return chart_data;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public void setChart_data(ArrayList<RecordChartRequest> chart_data) {
        this.chart_data = chart_data;
    }
}
