/*
 * Bar chart for calories, in orange, with no fixed top for the left axis.
 */
package com.galvovex.fit.charts;

import android.content.Context;

import com.github.mikephil.charting.components.YAxis;
import com.galvovex.R;

public class CaloriesChartDrawer extends BarChartDrawer {

    public CaloriesChartDrawer(Context context) {
        super(context);
    }


    @Override
    protected int getBarColor() {
        return context.getResources().getColor(R.color.orange_cadence);
    }

    /**
     * Drops the 220 cap so that large calorie totals are not cut off.
     */
    @Override
    protected void setMax(YAxis yAxis) {
        // no fixed upper bound
    }
}
