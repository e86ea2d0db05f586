/*
 * Bar chart for steps in the accent color; the left axis starts at 0 and has no fixed maximum.
 */
package com.galvovex.fit.charts;

import android.content.Context;

import com.github.mikephil.charting.components.YAxis;
import com.galvovex.R;

public class StepsChartDrawer extends BarChartDrawer {

    public StepsChartDrawer(Context context) {
        super(context);
    }

    @Override
    protected int getBarColor() {
        return context.getResources().getColor(R.color.colorAccent);
    }

    /**
     * Keeps the zero floor explicitly, the same value as the base class default.
     */
    @Override
    protected void setMin(YAxis yAxis) {
        yAxis.setAxisMinValue(0f);
    }

    /**
     * Removes the 220 cap, since step counts far exceed it.
     */
    @Override
    protected void setMax(YAxis yAxis) {
        // no fixed upper bound
    }
}
