/*
 * Shows clinic opening hours, one content_hours_operation row per schedule entry with its days,
 * start hour and end hour.
 */
package com.galvovex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.model.Response.ClinicSchedulesDetailModel;

import java.util.List;

public class HoursOperationAdapter extends RecyclerView.Adapter<HoursOperationAdapter.MyViewHolder> {

    private List<ClinicSchedulesDetailModel> scheduleList;

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter instance.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView days, starttime, endtime;

        public MyViewHolder(View view) {
            super(view);
            days = (TextView) view.findViewById(R.id.day_schedule);
            starttime = (TextView) view.findViewById(R.id.time_start_schedule);
            endtime = (TextView) view.findViewById(R.id.time_end_schedule);

        }
    }


    /**
     * Keeps the caller's list reference; later changes to it need a notify call on this adapter to
     * appear.
     */
    public HoursOperationAdapter(List<ClinicSchedulesDetailModel> scheduleList) {
        this.scheduleList = scheduleList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_hours_operation, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Hour strings are set as given, with no formatting; the list must be non-null and hold no
        // null entries.
        ClinicSchedulesDetailModel schedule = scheduleList.get(position);
        holder.days.setText(schedule.getScheduleDays());
        holder.starttime.setText(schedule.getStart_hour());
        holder.endtime.setText(schedule.getEnd_hour());
    }

    @Override
    public int getItemCount() {
        return scheduleList.size();
    }
}
