/*
 * Draws a combined chart for a session. Heart-rate bars are built through HeartRateChartDrawer and
 * plotted on the left axis. A second series is a line plotted on the right axis in a caller-chosen
 * color. getData assembles both into one CombinedData. setupChart repeats the bar-chart styling,
 * then enables the right axis with its own 0 to 200 scale, animates and redraws. This class does
 * not extend BarChartDrawer, but it has the same setMin and setMax hooks for the left axis.
 */
package com.galvovex.fit.charts;

import android.content.Context;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.galvovex.R;

import java.util.ArrayList;

public class SessionDetailsChartDrawer {

    Context context;
    /**
     * Color shared by the line, its circles, its highlight and the right axis, so the line and its
     * scale match.
     */
    int rightAxisColor;

    public SessionDetailsChartDrawer(Context context, int rightAxisColor) {

        this.context = context;
        this.rightAxisColor = rightAxisColor;
    }

    /**
     * Reuses the heart-rate bar data with its color and label, then adds the line series; both
     * series sit in one CombinedData so the chart draws them together.
     */
    public CombinedData getData(ArrayList<String> xVals, ArrayList<BarEntry> yVals, ArrayList<Entry> entries) {

        HeartRateChartDrawer heartRateChartDrawer = new HeartRateChartDrawer(context);
        BarData barData = heartRateChartDrawer.getData(xVals, yVals);
        LineDataSet set = new LineDataSet(entries, "");
        set.setLineWidth(1.75f);
        set.setCircleRadius(2f);
        set.setColor(rightAxisColor);
        set.setCircleColor(rightAxisColor);
        set.setCircleColorHole(rightAxisColor);
        set.setHighLightColor(rightAxisColor);
        set.setDrawValues(false);
        set.setDrawCircles(true);
        set.setCubicIntensity(0.05f);
        set.setDrawHorizontalHighlightIndicator(false);
        set.setDrawVerticalHighlightIndicator(false);
        // Plots the line against the right axis, so its values are read on the 0 to 200 scale, not
        // the left axis's 0 to 220.
        set.setAxisDependency(YAxis.AxisDependency.RIGHT);

        LineData lineData = new LineData();
        lineData.addDataSet(set);


        CombinedData combinedData = new CombinedData();
        combinedData.setData(barData);
        combinedData.setData(lineData);
        return combinedData;
    }

    private void chartSetup(CombinedChart chart, CombinedData data, int backgroundColor) {

        float density = context.getResources().getDisplayMetrics().density;

        chart.setDescription(new Description());
        chart.setNoDataText("You need to provide data for the chart.");

        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);

        float offset = density * 30f;
        chart.setViewPortOffsets(offset, offset, offset, offset);
        chart.setBackgroundColor(backgroundColor);


        XAxis xl = chart.getXAxis();
        // X labels use the translucent black color here, while the bar drawer uses the primary
        // text color.
        xl.setTextColor(context.getResources().getColor(R.color.black75alpha));
        xl.setDrawGridLines(false);
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);


        YAxis yl = chart.getAxisLeft();
        yl.setLabelCount(4, true);
        yl.setTextColor(context.getResources().getColor(R.color.colorPrimaryText));
        yl.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yl.setGridColor(context.getResources().getColor(R.color.black15alpha));
        yl.setZeroLineColor(context.getResources().getColor(R.color.black75alpha));
        yl.setAxisLineColor(context.getResources().getColor(R.color.black75alpha));
        setMin(yl);
        setMax(yl);

        YAxis rightYAxis = chart.getAxisRight();
        // Disabled like in the bar drawer, then configured and enabled again below after the data
        // is attached.
        rightYAxis.setEnabled(false);


        chart.setData(data);
        chart.getLegend().setEnabled(false);
        chart.setMarkerView(new MyMarkerView(context, R.layout.custom_marker_view));
        chart.setDrawMarkerViews(true);

        rightYAxis = chart.getAxisRight();
        rightYAxis.setTextColor(rightAxisColor);
        // A fixed range, independent of the left axis, for the line values.
        rightYAxis.setAxisMaxValue(200f);
        rightYAxis.setAxisMinValue(0f);
        rightYAxis.setDrawGridLines(false);
        rightYAxis.setDrawZeroLine(false);
        rightYAxis.setGranularityEnabled(false);
        rightYAxis.setAxisLineColor(rightAxisColor);
        rightYAxis.setEnabled(true);
    }

    public final void setupChart(CombinedChart chart, CombinedData data, int background) {
        chartSetup(chart, data, background);
        chart.animateY(1000, Easing.EasingOption.EaseInOutQuart);
        chart.invalidate();
    }

    /**
     * The left axis defaults to 0 to 220, the same as the heart-rate bars.
     */
    protected void setMin(YAxis yAxis) {
        yAxis.setAxisMinValue(0f);
    }

    protected void setMax(YAxis yAxis) {
        yAxis.setAxisMaxValue(220f);
    }
}
