/*
 * Shared setup for bar charts. getData wraps entries in one colored data set, and setupChart
 * styles the chart, attaches the data, animates and redraws it. Subclasses choose the bar color
 * and may change the left axis bounds through setMin and setMax, which default to 0 and 220.
 */
package com.galvovex.fit.charts;

import android.content.Context;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.galvovex.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BarChartDrawer {

    Context context;

    public BarChartDrawer(Context context) {
        this.context = context;
    }

    /**
     * Styles touch, offsets, axes, legend and marker, then attaches the data; only the left axis
     * is shown.
     */
    private void chartSetup(BarChart chart, BarData data, int background) {

        float density = context.getResources().getDisplayMetrics().density;

        chart.setDescription(new Description());
        chart.setNoDataText("You need to provide data for the chart.");

        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);

        // Thirty density-independent pixels on every side; on a density-2 screen that is 60
        // pixels.
        float offset = density * 30f;
        chart.setViewPortOffsets(offset, offset, offset, offset);
        chart.setBackgroundColor(background);

        XAxis xl = chart.getXAxis();
        xl.setTextColor(context.getResources().getColor(R.color.colorPrimaryText));
        xl.setDrawGridLines(false);
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);


        YAxis yl = chart.getAxisLeft();
        yl.setLabelCount(4, true);
        yl.setTextColor(context.getResources().getColor(R.color.colorPrimaryText));
        yl.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yl.setGridColor(context.getResources().getColor(R.color.black15alpha));
        yl.setZeroLineColor(context.getResources().getColor(R.color.black75alpha));
        yl.setAxisLineColor(context.getResources().getColor(R.color.black75alpha));
        // Subclass hooks: the default left axis runs from 0 to 220, and an override that does
        // nothing leaves the bound to the chart's own scaling.
        setMin(yl);
        setMax(yl);

        YAxis rightYAxis = chart.getAxisRight();
        rightYAxis.setEnabled(false);


        chart.setData(data);
        chart.getLegend().setEnabled(false);
        chart.setMarkerView(new MyMarkerView(context, R.layout.custom_marker_view));
        chart.setDrawMarkerViews(true);
    }

    /**
     * Final, so every subclass gets the same order: configure, then a one-second Y animation, then
     * a redraw.
     */
    public final void setupChart(BarChart chart, BarData data, int background) {
        chartSetup(chart, data, background);
        chart.animateY(1000, Easing.EasingOption.EaseInOutQuart);
        chart.invalidate();
    }

    /**
     * Creates the bar data for the chart.
     *
     * @param xVals values on x axis
     * @param yVals data set to draw
     * @return bar data holding a single data set
     */
    public BarData getData(ArrayList<String> xVals, ArrayList<BarEntry> yVals) {


        // The label is the same for every subclass; it is never seen because the legend is
        // disabled.
        BarDataSet set1 = new BarDataSet(yVals, "Heart Rate");
        set1.setColor(getBarColor());
        set1.setDrawValues(false);
        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData d = new BarData(dataSets);
        return d;
    }

    protected void setMin(YAxis yAxis) {
        yAxis.setAxisMinValue(0f);
    }

    protected void setMax(YAxis yAxis) {
        yAxis.setAxisMaxValue(220f);
    }


    protected abstract int getBarColor();
}
