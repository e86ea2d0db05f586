/*
 * RecyclerView adapter that lists chart readings between a header and a footer. Position 0 is the
 * header, which shows the content text. Positions 1 to n are the readings, and position n+1 is the
 * footer, whose yes and no buttons reach this adapter and are forwarded to the registered
 * listener. Each reading row shows its name, its value formatted to at most two decimals, and an
 * optional unit. The adapter looks the name up in the ChartInfo database, and for charts with a
 * range it checks the value against the selected profile and colors the text red when the value is
 * not normal.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvovex.R;
import com.galvovex.adapter.holder.DirectScanFooterHolder;
import com.galvovex.adapter.holder.StatisticNotifHeaderHolder;
import com.galvovex.adapter.holder.StatisticNotifItemHolder;
import com.galvovex.database.ChartInfo;
import com.galvovex.entities.ChartInfoEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.model.Response.SyncChartResponse;
import com.galvovex.util.StringUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class StatisticNotifAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        DirectScanFooterHolder.DirectScanFooterListener {

    /**
     * These constants choose the holder type and layout in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
    // IF the view under inflation and population is header or Item
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    private Context context;
    private List<SyncChartResponse> data;
    private String content;
    private StatististicNotifListener listener;
    ChartInfo chartInfoDB;
    SimpleDateFormat sdfraw = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
    /**
     * Drops trailing zeros and keeps up to two decimals, so 5.0 becomes "5" and 120.50 becomes
     * "120.5".
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.##");
    ProfileEntity selectedProfile;

    public StatisticNotifAdapter(Context context, List<SyncChartResponse> data, String content, ProfileEntity profile) {
        this.data = data;
        this.context = context;
        this.data = data;
        this.content = content;
        chartInfoDB = new ChartInfo(this.context);
        selectedProfile = profile;

    }

    public void setListener(StatististicNotifListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list and redraws every row, header and footer included.
     */
    public void setData(List<SyncChartResponse> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Sends no notify call, so the header shows the new text only the next time it is bound.
     */
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //         Here we inflate the corresponding layout of the viewType we have
        if (viewType == TYPE_HEADER) {
            // Header and footer are inflated with no parent, so onBindViewHolder gives them their
            // StaggeredGridLayoutManager layout params.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_statistic_header, null);
            StatisticNotifHeaderHolder dataObject = new StatisticNotifHeaderHolder(v);
            return dataObject;

        } else if (viewType == TYPE_FOOTER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.direct_scan_footer, null);
            DirectScanFooterHolder footerHolder = new DirectScanFooterHolder(v);
            // The adapter listens to the footer so that onNoClick and onYesClick can pass the taps
            // on to its own listener.
            footerHolder.setListener(this);
            return footerHolder;
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.statistic_notif_item_row, parent, false);
            StatisticNotifItemHolder dataObject = new StatisticNotifItemHolder(v);
            return dataObject;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String chartName = "";
        String chartValue = "";

        if (holder instanceof StatisticNotifHeaderHolder) {
            StatisticNotifHeaderHolder headerHolder = (StatisticNotifHeaderHolder) holder;
            if (content != null) {
                headerHolder.content.setText(content);
            } else {
                headerHolder.content.setText("---");
            }
            // HANDLE TO MAKE HEADER SPAN FULL WIDTH
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Full span makes the header cover every column of a staggered grid instead of taking
            // a single cell.
            layoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams);

        } else if (holder instanceof DirectScanFooterHolder) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams);
        } else if (holder instanceof StatisticNotifItemHolder) {
            final StatisticNotifItemHolder itemHolder = (StatisticNotifItemHolder) holder;
            // getItem shifts the position down by one for the header and returns null at header
            // and footer positions.
            final SyncChartResponse item = getItem(position);

            if (item == null) return;

            // Rows are recycled, so visibility and background are set again on every bind.
            itemHolder.arrowImage.setVisibility(View.GONE);
            itemHolder.chart_background.setBackgroundColor(context.getResources().getColor(R.color.white));
            itemHolder.chart_layout.setVisibility(View.VISIBLE);
            itemHolder.chart_separator.setVisibility(View.VISIBLE);

            chartName = StringUtil.checkNullString(item.getName_en());

            // -------INITIALIZING CHART VALUE----------//
            // numeric values are shown formatted, the raw trimmed value is used for the range check
            chartValue = StringUtil.checkNullString(item.getValue());
            // A blank value becomes "N/A"; that fails the number parse below and is shown as
            // written.
            if (chartValue.trim().isEmpty()) chartValue = "N/A";
            String displayValue;
            try {
                // The trimmed text is stored back, so the range check below also gets the trimmed
                // value; " 120.50 " is checked as "120.50" and displayed as "120.5".
                chartValue = chartValue.trim();
                double d = Double.parseDouble(chartValue);
                displayValue = "" + decimalFormat.format(d);
            } catch (Exception ex) {
                displayValue = chartValue;
            }

            // -------INITIALIZING CHART NAME----------//
            if (chartName.trim().isEmpty()) chartName = context.getResources().getString(R.string.unknown);

            // A blank name was already replaced by the localized unknown string, and that replaced
            // name is also the key for the chart info lookup below.
            itemHolder.chart_name.setText(chartName);
            itemHolder.chart_value.setText(displayValue);

            // The unit is hidden when null or blank; otherwise it is rendered through
            // Html.fromHtml, so markup in the unit is applied rather than shown.
            if (StringUtil.checkNullString(item.getValue_unit()).trim().isEmpty()) {
                itemHolder.chart_metric.setVisibility(View.GONE);
            } else {
                itemHolder.chart_metric.setVisibility(View.VISIBLE);
                itemHolder.chart_metric.setText(Html.fromHtml(item.getValue_unit()));
            }

            // Reset to black on every bind so a recycled row that was red does not keep its color.
            itemHolder.chart_value.setTextColor(context.getResources().getColor(R.color.black));
            itemHolder.chart_metric.setTextColor(context.getResources().getColor(R.color.black));

            // Chart info is found by display name, not by an id.
            ChartInfoEntity chartInfoDB2 = chartInfoDB.getChartInfoByName(chartName);
            if (chartInfoDB2 != null) {
                if (selectedProfile != null) {
                    // Red is applied only when a chart record exists, a profile is set, the chart
                    // has a range, and isValueNormalByProfile returns false for the trimmed value.
                    if (chartInfoDB2.isHas_range()) {
                        boolean isNormalValue = chartInfoDB.isValueNormalByProfile(chartInfoDB2.getId(), selectedProfile, chartValue);
                        if (!isNormalValue) {
                            itemHolder.chart_value.setTextColor(context.getResources().getColor(R.color.medbook_red));
                            itemHolder.chart_metric.setTextColor(context.getResources().getColor(R.color.medbook_red));
                        }
                    }
                }
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // return TYPE_HEADER if it's the first view (at position 0) else we return TYPE_ITEM
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        }
        // If not header and it's last view (at position data + 1) then it is a footer
        if (isPositionFooter(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    /**
     * Check if the header view is the first view
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Check if the footer view is the last view
     */
    private boolean isPositionFooter(int position) {
        // With 3 readings the positions are header 0, readings 1 to 3 and footer 4, so the footer
        // is data.size() + 1.
        return position == data.size() + 1;
    }

    /**
     * Maps an adapter position to a list index: position 2 reads data.get(1), and positions 0 and
     * size+1 give null.
     */
    private SyncChartResponse getItem(int position) {
        //@param position of the item taking in account the header and footer
        if (position != 0 && position != data.size() + 1)
            return data.get(position - 1); //minus 1 just for header row
        return null;

    }

    @Override
    public void onNoClick() {
        // Each footer callback is dropped when no listener has been set.
        if (listener != null) listener.onRejectClick();
    }

    @Override
    public void onYesClick() {
        if (listener != null) listener.onAcceptClick();
    }

    @Override
    public int getItemCount() {
        // Two extra positions hold the header and footer, so an empty list still shows both.
        return data.size() + 2;
    }

    /**
     * Receives the footer's taps: no maps to onRejectClick and yes maps to onAcceptClick.
     */
    public interface StatististicNotifListener {
        void onRejectClick();

        void onAcceptClick();
    }
}
