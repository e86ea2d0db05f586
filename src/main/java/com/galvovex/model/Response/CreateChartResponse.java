/*
 * Serializable wrapper around one ArrayList of SyncChartResponse entries named chart_data, exposed
 * through a plain getter and setter.
 */
package com.galvovex.model.Response;

import java.io.Serializable;
import java.util.ArrayList;

public class CreateChartResponse implements Serializable {
    ArrayList<SyncChartResponse> chart_data;

    public ArrayList<SyncChartResponse> getChart_data() {
        return chart_data;
    }

    public void setChart_data(ArrayList<SyncChartResponse> chart_data) {
        this.chart_data = chart_data;
    }
}
