/*
 * Serializable holder of two ChartEntity lists, one for current chart data and one for entries
 * marked deleted, each set and returned by reference.
 */
package com.galvovex.model;

import com.galvovex.entities.ChartEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class ChartVisualFormModel implements Serializable
{
    ArrayList<ChartEntity>chartData;
    /**
     * Both lists start null, so callers must set them before iterating.
     */
    ArrayList<ChartEntity>deletedChartData;

    public ArrayList<ChartEntity> getChartData() {
        return chartData;
    }

    public void setChartData(ArrayList<ChartEntity> chartData) {
        this.chartData = chartData;
    }

    public ArrayList<ChartEntity> getDeletedChartData() {
        return deletedChartData;
    }

    public void setDeletedChartData(ArrayList<ChartEntity> deletedChartData) {
        this.deletedChartData = deletedChartData;
    }
}
