/*
 * Shows one doctor's practice schedule: doctor name, day labels built from a digit string, an hour
 * range, and a location line joined from up to three parts. Row clicks go to the Listener with the
 * bound entity. onSetModel sets every text on each bind and uses "-" whenever a part is missing,
 * so a reused row does not keep the previous schedule.
 */
package com.galvovex.adapter.holder;

import android.view.View;
import android.view.ViewGroup;

import com.galvovex.R;
import com.galvovex.entities.ClinicScheduleEntity;
import com.galvovex.view.TextViewBold;
import com.galvovex.view.TextViewSemiBold;

import java.util.ArrayList;

public class ClinicDetailScheduleItemViewHolder extends MyViewHolder<ClinicScheduleEntity> {
    TextViewBold _schedule_name = (TextViewBold) itemView.findViewById(R.id.schedule_name);
    TextViewSemiBold _schedule_location = (TextViewSemiBold) itemView.findViewById(R.id.schedule_location);
    TextViewSemiBold _schedule_days = (TextViewSemiBold) itemView.findViewById(R.id.schedule_days);
    TextViewSemiBold _schedule_start = (TextViewSemiBold) itemView.findViewById(R.id.schedule_start);


    /**
     * Scratch fields overwritten whenever the days string is non-null. They carry nothing between
     * models.
     */
    String hari = null;
    String[] splithari = null;
    ArrayList splitday = null;

    public ClinicDetailScheduleItemViewHolder(ViewGroup parent, final Listener listener) {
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
        //--------get nama dokter spesialis---------
        if (item.getDoctor_name() != null) {
            _schedule_name.setText(String.valueOf(item.getDoctor_name()));
        } else {
            _schedule_name.setText("-");
        }
        //--------get day available------------------
        if (item.getDays() != null) {
            splitday = new ArrayList();
            hari = item.getDays();
            // Splits into one-character strings. Digits 0 to 6 each map to a fixed label and any
            // other element is ignored.
            splithari = hari.split("");
            String availableDay = "";
            for (int i = 0; i < splithari.length; i++) {
                if (splithari[i].equals("0")) {
                    // Labels are prepended, so "026" builds "Minggu, ", then "Selasa, Minggu, ",
                    // and finally "Sabtu, Selasa, Minggu, ".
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
            _schedule_days.setText(String.valueOf(availableDay));

            // Shows "start - end" when both hours exist, otherwise whichever one is present,
            // otherwise "-".
            if (item.getStart_hour() != null && item.getEnd_hour() != null) {
                _schedule_start.setText(item.getStart_hour() + " - " + item.getEnd_hour());
            } else if (item.getStart_hour() != null && item.getEnd_hour() == null) {
                _schedule_start.setText(item.getStart_hour());
            } else if (item.getStart_hour() == null && item.getEnd_hour() != null) {
                _schedule_start.setText(item.getEnd_hour());
            } else {
                _schedule_start.setText("-");
            }
        } else {
            // Missing days also set the hours to "-" even if a start or end hour exists, because
            // the hour checks sit inside the days branch.
            _schedule_days.setText("-");
            _schedule_start.setText("-");
        }
        //--------get data lokasi/alamat----------------
        if (item.getLocation() != null && item.getAddress() != null && item.getCity() != null) {
            _schedule_location.setText(String.valueOf(item.getLocation()
                    + ", " + item.getAddress() + ", " + item.getCity()));
        } else if (item.getLocation() != null && item.getAddress() != null && item.getCity() == null) {
            _schedule_location.setText(String.valueOf(item.getLocation() + ", " + item.getAddress()));
        } else if (item.getLocation() != null && item.getAddress() == null && item.getCity() != null) {
            _schedule_location.setText(String.valueOf(item.getLocation() + ", " + item.getCity()));
        } else if (item.getLocation() == null && item.getAddress() != null && item.getCity() != null) {
            _schedule_location.setText(String.valueOf(item.getAddress() + ", " + item.getCity()));
        } else if (item.getLocation() != null && item.getAddress() == null && item.getCity() == null) {
            _schedule_location.setText(String.valueOf(item.getLocation()));
        } else if (item.getLocation() == null && item.getAddress() != null && item.getCity() == null) {
            _schedule_location.setText(String.valueOf(item.getAddress()));
        } else if (item.getLocation() == null && item.getAddress() == null && item.getCity() != null) {
            _schedule_location.setText(String.valueOf(item.getCity()));
        } else {
            // Reached only when location, address and city are all null.
            _schedule_location.setText("-");
        }
    }

    public interface Listener {
        void onClick(ClinicScheduleEntity item);
    }
}
