/*
 * RecyclerView adapter that shows a list of clinic schedule records, one row per record. It
 * inflates content_schedule for each row, and its holder caches seven TextViews that binding fills
 * from the record's getters. The adapter keeps the list handed to the constructor, not a copy, so
 * its add and remove helpers change that same list and then send the matching notify call to
 * redraw the rows.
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

/**
 * Shows one ClinicSchedulesDetailModel per row, with doctor, days, start and end hour, location, address and
 * city, using the content_schedule layout.
 */
public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.MyViewHolder> {
    /**
     * The empty list here is always replaced, because the only constructor assigns the caller's
     * list, which the adapter then reads and changes directly.
     */
    private List<ClinicSchedulesDetailModel> scheduleList = new ArrayList<>();


    /**
     * Finds the seven text views once per inflated row, so each later bind only sets their text.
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


    public ScheduleAdapter(List<ClinicSchedulesDetailModel> scheduleList) {
        this.scheduleList = scheduleList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params, with attachToRoot false because
        // RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_schedule, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // There are no header rows, so the adapter position is the list index.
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
        // Appends at index size and then notifies the new last index; with 3 items the new one
        // goes to index 3, the size becomes 4, and index 3 is notified.
        scheduleList.add(scheduleList.size(), item);
        notifyItemInserted(scheduleList.size() - 1);
    }

    public void addItem(int position, ClinicSchedulesDetailModel item) {
        // Replaces rather than inserts. The old item at position is removed first, so the size
        // stays the same, and position must be an existing index or remove throws. The full
        // refresh comes after the item-removed notice that removeItem has already sent.
        this.removeItem(position);
        scheduleList.add(position, item);
        notifyDataSetChanged();
    }


    public void removeItem(int position) {
        // An int argument selects List.remove(int index), so this removes by position, not by
        // object.
        scheduleList.remove(position);
        notifyItemRemoved(position);
    }

    public ClinicSchedulesDetailModel getData(int position) {
        return scheduleList.get(position);
    }

}
