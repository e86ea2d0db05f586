/*
 * Serializable holder for an ArrayList of Integer chart info ids; the getter returns the stored
 * list reference itself.
 */
package com.galvovex.model.Response;

import java.io.Serializable;
import java.util.ArrayList;

public class ChartInforTopResponse implements Serializable {
    ArrayList<Integer> chart_info_ids;

    public ArrayList<Integer> getChart_info_ids() {
        return chart_info_ids;
    }

    public void setChart_info_ids(ArrayList<Integer> chart_info_ids) {
        this.chart_info_ids = chart_info_ids;
    }
}
