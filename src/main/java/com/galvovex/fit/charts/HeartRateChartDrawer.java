/*
 * Bar chart in the active heart-rate color, keeping the default 0 to 220 axis.
 */
package com.galvovex.fit.charts;

import android.content.Context;

import com.galvovex.R;

public class HeartRateChartDrawer extends BarChartDrawer {

    public HeartRateChartDrawer(Context context) {
        super(context);
    }

    @Override
    protected int getBarColor() {
        return context.getResources().getColor(R.color.heart_rate_active);
    }
}
