/*
 * Pairs a ChartEntity with a boolean selection flag; the flag is false until setSelectedState is
 * called.
 */
package com.galvovex.model;

import com.galvovex.entities.ChartEntity;

import java.io.Serializable;

public class ChartModels implements Serializable {

    boolean selectedState;
    /**
     * Null until setData is called.
     */
    ChartEntity data;

    public ChartEntity getData() {
        return data;
    }

    public void setData(ChartEntity data) {
        this.data = data;
    }

    public boolean isSelectedState() {
        return selectedState;
    }

    public void setSelectedState(boolean selectedState) {
        this.selectedState = selectedState;
    }
}
