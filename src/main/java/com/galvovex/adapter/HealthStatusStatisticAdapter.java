/*
 * Lists chart readings as rows of name, value and unit. The value and unit turn red when a locally
 * stored chart definition with a range says the value is outside normal for the selected profile.
 * Each bind resets the row's look and colors before that check. The range lookup goes through a
 * ChartInfo database helper created once in the constructor.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvovex.R;
import com.galvovex.adapter.holder.StatisticNotifItemHolder;
import com.galvovex.database.ChartInfo;
import com.galvovex.entities.ChartInfoEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.model.Response.SyncChartResponse;
import com.galvovex.util.StringUtil;

import java.text.DecimalFormat;
import java.util.List;

public class HealthStatusStatisticAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SyncChartResponse> data;
    private Context context;
    ChartInfo chartInfoDB;
    /**
     * May be null, in which case no range check runs and values stay black.
     */
    ProfileEntity selectedProfile;
    /**
     * Up to two decimals with trailing zeros dropped; for example 5.678 shows as 5.68 and 12.0 as
     * 12.
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.##");



    public HealthStatusStatisticAdapter(Context c, List<SyncChartResponse> list, ProfileEntity profil) {
        this.data = list;
        context = c;
        data = list;
        chartInfoDB = new ChartInfo(context);
        selectedProfile = profil;
    }

    public void setData(List<SyncChartResponse> list) {
        this.data = list;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        View v = null;
        RecyclerView.ViewHolder viewHolder;
        v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.statistic_notif_item_row, viewGroup, false);
        viewHolder = new StatisticNotifItemHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        StatisticNotifItemHolder holder = (StatisticNotifItemHolder) viewHolder;
        SyncChartResponse currentObject = getItem(i);
        if (currentObject == null) {
            return;
        }

        // Every row gets the same fixed look: arrow hidden, white background, and chart area and
        // separator shown.
        holder.arrowImage.setVisibility(View.GONE);
        holder.chart_background.setBackgroundColor(context.getResources().getColor(R.color.white));
        holder.chart_layout.setVisibility(View.VISIBLE);
        holder.chart_separator.setVisibility(View.VISIBLE);

        String metric = StringUtil.checkNullString(currentObject.getName_en());
        String value = StringUtil.checkNullString(currentObject.getValue());
        if (value.trim().isEmpty()) {
            // Blank values become N/A, which fails number parsing below, so it is shown as is and
            // also passed to the range check.
            value = "N/A";
        }
        // Numeric values are shown with at most two decimals; the raw value is kept for the range check.
        String displayValue;
        try {
            value = value.trim();
            double no = Double.parseDouble(value);
            displayValue = "" + decimalFormat.format(no);
        } catch (Exception e) {
            displayValue = value;
        }

        // This unknown fallback name is also the name used for the chart lookup further down.
        if (metric.trim().isEmpty()) {
            metric = context.getResources().getString(R.string.unknown);
        }
        holder.chart_name.setText(metric);
        holder.chart_value.setText(displayValue);
        String uom = StringUtil.checkNullString(currentObject.getValue_unit());
        if (uom.trim().isEmpty()) {
            holder.chart_metric.setVisibility(View.GONE);
        } else {
            holder.chart_metric.setVisibility(View.VISIBLE);
            // The unit string is parsed as HTML, so markup in it such as superscripts renders as
            // formatting.
            holder.chart_metric.setText(Html.fromHtml(uom));
        }

        // Colors are reset to black on every bind, so a recycled row that was red does not stay
        // red for a normal value.
        holder.chart_value.setTextColor(context.getResources().getColor(R.color.black));
        holder.chart_metric.setTextColor(context.getResources().getColor(R.color.black));

        ChartInfoEntity cie = chartInfoDB.getChartInfoByName(metric);
        if (cie != null) {
            if (selectedProfile != null) {
                if (cie.isHas_range()) {
                    // Receives the trimmed raw value, not the formatted one, so rounding for
                    // display does not affect the range decision.
                    boolean safe = chartInfoDB.isValueNormalByProfile(cie.getId(), selectedProfile, value);
                    if (!safe) {
                        holder.chart_value.setTextColor(context.getResources().getColor(R.color.medbook_red));
                        holder.chart_metric.setTextColor(context.getResources().getColor(R.color.medbook_red));
                    }
                }
            }
        }

    }

    private SyncChartResponse getItem(int i) {
        return data.get(i);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


}
