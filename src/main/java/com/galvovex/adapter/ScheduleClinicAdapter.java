/*
 * RecyclerView adapter for clinic schedule records that binds the same way as ScheduleAdapter.
 * Each row inflates content_schedule, and its holder fills doctor, days, start hour, end hour,
 * location, address and city. The adapter works on the caller's list directly, and each add or
 * remove helper follows its change with a RecyclerView notify call.
 */
package com.galvovex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.model.Response.ClinicSchedulesDetailModel;

import java.util.ArrayList;
import java.util.List;

public class ScheduleClinicAdapter extends RecyclerView.Adapter<ScheduleClinicAdapter.MyViewHolder> {
    /**
     * Always overwritten by the constructor with the caller's list; changes made through this
     * adapter land in that list.
     */
    private List<ClinicSchedulesDetailModel> scheduleList = new ArrayList<>();


    /**
     * Caches the row's text views once at inflation so binding does no view lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView doctor, days, starttime, endtime, location, address, city;

        public MyViewHolder(View view) {
            super(view);
            doctor = (TextView) view.findViewById(R.id.doctor_name_text);
            days = (TextView) view.findViewById(R.id.day_schedule);
            starttime = (TextView) view.findViewById(R.id.time_start_schedule);
            endtime = (TextView) view.findViewById(R.id.time_end_schedule);
            location = (TextView) view.findViewById(R.id.location_schedule);
            address = (TextView) view.findViewById(R.id.address_schedule);
            city = (TextView) view.findViewById(R.id.city_schedule);
        }
    }


    public ScheduleClinicAdapter(List<ClinicSchedulesDetailModel> scheduleList) {
        this.scheduleList = scheduleList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_schedule, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // List index equals adapter position, since every row is an item.
        ClinicSchedulesDetailModel data = scheduleList.get(position);
        holder.doctor.setText(data.getDoctor_name());
        holder.days.setText(data.getScheduleDays());
        holder.starttime.setText(data.getStart_hour());
        holder.endtime.setText(data.getEnd_hour());
        holder.location.setText(data.getLocation());
        holder.address.setText(data.getAddress());
        holder.city.setText(data.getCity());
    }

    @Override
    public int getItemCount() {
        return scheduleList.size();
    }


    public void addItem(ClinicSchedulesDetailModel item) {
        // Inserting at index size is an append; the notified index is size minus one after the
        // add, which is the new item.
        scheduleList.add(scheduleList.size(), item);
        notifyItemInserted(scheduleList.size() - 1);
    }

    public void addItem(int position, ClinicSchedulesDetailModel item) {
        // Swaps the item at position. removeItem first deletes and notifies that index, then the
        // new item takes its place and the whole list is redrawn. The position must already exist.
        this.removeItem(position);
        scheduleList.add(position, item);
        notifyDataSetChanged();
    }


    public void removeItem(int position) {
        // The primitive int picks the remove-by-index overload.
        scheduleList.remove(position);
        notifyItemRemoved(position);
    }

    public ClinicSchedulesDetailModel getData(int position) {
        return scheduleList.get(position);
    }

}
