/*
 * Shows one clinic opening-hours entry: a line of day labels built from a digit string, plus a
 * time range. The constructor forwards row clicks with the bound entity to the Listener.
 * onSetModel rebuilds both texts on each bind and falls back to "-" when hours or days are absent.
 */
package com.galvovex.adapter.holder;

import android.view.View;
import android.view.ViewGroup;

import com.galvovex.R;
import com.galvovex.entities.ClinicScheduleEntity;
import com.galvovex.view.TextViewSemiBold;

import java.util.ArrayList;

public class ClinicDetailHoursItemViewHolder extends MyViewHolder<ClinicScheduleEntity> {
    TextViewSemiBold _hours_days = (TextViewSemiBold) itemView.findViewById(R.id.hours_days);
    TextViewSemiBold _hours_start = (TextViewSemiBold) itemView.findViewById(R.id.hours_start);

    /**
     * These are scratch fields, overwritten on each bind with a non-null days string, and they
     * carry nothing between models.
     */
    String hari = null;
    String[] splithari = null;
    ArrayList splitday = null;

    public ClinicDetailHoursItemViewHolder(ViewGroup parent, final Listener listener) {
        super(parent);
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(getModel());
            }
        });
    }

    @Override
    public void onSetModel(ClinicScheduleEntity item) {
        if (item.getDays() != null) {
            splitday = new ArrayList();
            hari = item.getDays();
            // split("") breaks the string into single characters, so "135" gives "1", "3", "5".
            // Any element that is not a digit from 0 to 6 matches no branch and is skipped.
            splithari = hari.split("");
            String availableDay = "";
            for (int i = 0; i < splithari.length; i++) {
                if (splithari[i].equals("0")) {
                    // Each label is prepended, so the output runs in reverse order and ends with
                    // ", ". For example, "135" yields "Jum'at, Rabu, Senin, ".
                    availableDay = "Minggu, " + availableDay;
                } else if (splithari[i].equals("1")) {
                    availableDay = "Senin, " + availableDay;
                } else if (splithari[i].equals("2")) {
                    availableDay = "Selasa, " + availableDay;
                } else if (splithari[i].equals("3")) {
                    availableDay = "Rabu, " + availableDay;
                } else if (splithari[i].equals("4")) {
                    availableDay = "Kamis, " + availableDay;
                } else if (splithari[i].equals("5")) {
                    availableDay = "Jum'at, " + availableDay;
                } else if (splithari[i].equals("6")) {
                    availableDay = "Sabtu, " + availableDay;
                }
            }
            _hours_days.setText(String.valueOf(availableDay));

            // Shows "start - end" when both hours are present, otherwise whichever one exists,
            // otherwise "-".
            if (item.getStart_hour() != null && item.getEnd_hour() != null) {
                _hours_start.setText(item.getStart_hour() + " - " + item.getEnd_hour());
            } else if (item.getStart_hour() != null && item.getEnd_hour() == null) {
                _hours_start.setText(item.getStart_hour());
            } else if (item.getStart_hour() == null && item.getEnd_hour() != null) {
                _hours_start.setText(item.getEnd_hour());
            } else {
                _hours_start.setText("-");
            }
        } else {
            // Without days, the day line is blank but the hours line still shows "-".
            _hours_days.setText("");
            _hours_start.setText("-");
        }
    }

    public interface Listener {
        void onClick(ClinicScheduleEntity item);
    }
}
