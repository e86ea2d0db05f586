/*
 * Shows wearable readings in a RecyclerView. Each row has a date range and a value string. The
 * selecClick mode fixed in the constructor picks one display for every row. Mode 2 shows the raw
 * value. Mode 1 reads the value as a step count and adds calories and distance derived from
 * AppConfig constants. Any other mode reads the value as a heart rate and appends " bpm". Modes 1
 * and other modes parse the value, so a non-numeric value throws NumberFormatException during
 * binding.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galvovex.R;
import com.galvovex.fit.ble.AppConfig;
import com.galvovex.model.WearbleListModel;
import com.galvovex.view.TextViewBold;
import com.galvovex.view.TextViewRegular;

import java.text.DecimalFormat;
import java.util.List;

public class WearbleListAdapter extends RecyclerView.Adapter<WearbleListAdapter.ViewHolder> {
    private List<WearbleListModel> mDataSet;
    private Context mContext;
    /**
     * Display mode for all rows: 2, 1, or any other int for heart rate.
     */
    private int selecClick;

    public WearbleListAdapter(Context context, List<WearbleListModel> dataSet, int selecClick) {
        this.mDataSet = dataSet;
        this.mContext = context;
        this.selecClick = selecClick;
    }

    /**
     * Looks up all the row's views once when the holder is created, so binding does no
     * findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextViewBold location_date;
        public TextViewRegular location_value, layout_value1, layout_value2, location_value_calori, location_value_distance;
        public LinearLayout layout_calori, layout_distance;

        public ViewHolder(View view) {
            super(view);
            location_date = (TextViewBold) view.findViewById(R.id.location_date);
            location_value = (TextViewRegular) view.findViewById(R.id.location_value);
            layout_value1 = (TextViewRegular) view.findViewById(R.id.layout_value1);
            layout_value2 = (TextViewRegular) view.findViewById(R.id.layout_value2);
            location_value_calori = (TextViewRegular) view.findViewById(R.id.location_value_calori);
            location_value_distance = (TextViewRegular) view.findViewById(R.id.location_value_distance);
            layout_calori = (LinearLayout) view.findViewById(R.id.layout_calori);
            layout_distance = (LinearLayout) view.findViewById(R.id.layout_distance);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_wearble_detail, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Shows text such as "08:00 - 09:00", built from the item's start and end strings.
        holder.location_date.setText(mDataSet.get(position).getDate_start() + " - " + mDataSet.get(position).getDate_end());
        // Raw mode hides every extra layout and shows the value unchanged.
        if (selecClick == 2) {
            holder.location_value.setText(mDataSet.get(position).getValue());
            holder.layout_value1.setVisibility(View.GONE);
            holder.layout_value2.setVisibility(View.GONE);
            holder.layout_calori.setVisibility(View.GONE);
            holder.layout_distance.setVisibility(View.GONE);
        } else if (selecClick == 1) {
            // In step mode the date is made INVISIBLE, which keeps its space in the layout. The
            // mode never changes, so no row needs it made visible again.
            holder.location_date.setVisibility(View.INVISIBLE);
            holder.layout_value1.setVisibility(View.VISIBLE);
            holder.layout_value2.setVisibility(View.VISIBLE);
            holder.layout_calori.setVisibility(View.VISIBLE);
            holder.layout_distance.setVisibility(View.VISIBLE);
            DecimalFormat df = new DecimalFormat("#");
            // The value must be an integer string. For example, "1200" becomes 1200 steps, and the
            // calories and distance are 1200 times their constants.
            int stepper = Integer.parseInt(mDataSet.get(position).getValue());
            holder.location_value.setText(String.valueOf(stepper));
            double calculate = Double.parseDouble(String.valueOf(stepper)) * AppConfig.DUMB_CALORIES_CONSTANT;
            // The "#" pattern drops decimals with half-even rounding, so a product of 48.6 shows
            // "49".
            holder.location_value_calori.setText(df.format(calculate));
            double calculate_distance = Double.parseDouble(String.valueOf(stepper)) * AppConfig.DUMB_DISTANCE_CONSTANT;
            holder.location_value_distance.setText(df.format(calculate_distance));

        } else {
            DecimalFormat df = new DecimalFormat("#");
            // The heart rate may be a decimal. "72.6" shows "73 bpm", while "72.5" shows "72 bpm"
            // because "#" rounds half-even.
            double heart = Double.parseDouble(mDataSet.get(position).getValue());
            holder.location_value.setText(String.valueOf(df.format(heart) + " bpm"));
            holder.layout_value1.setVisibility(View.GONE);
            holder.layout_value2.setVisibility(View.GONE);
            holder.layout_calori.setVisibility(View.GONE);
            holder.layout_distance.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The count reads the list passed in; the adapter keeps a reference to that list rather
        // than a copy.
        return mDataSet.size();
    }
}
