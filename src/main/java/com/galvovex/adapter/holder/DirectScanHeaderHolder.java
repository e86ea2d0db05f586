/*
 * Looks up the text and container views of a header row once, in the constructor, and exposes them
 * as public fields. It holds no listener or binding logic. Filling the texts and showing or hiding
 * each section is left to the code that owns the holder.
 */
package com.galvovex.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.R;

public class DirectScanHeaderHolder extends RecyclerView.ViewHolder {
    public TextView content;
    public TextView title;
    public TextView dates;
    public TextView location;
    public TextView doctor;
    public TextView description;

    public LinearLayout titleLayout;
    public LinearLayout datesLayout;
    public LinearLayout locationLayout;
    public LinearLayout doctorLayout;
    public LinearLayout descriptionLayout;

    public TextView relatedLayout;

    public DirectScanHeaderHolder(View itemView) {
        super(itemView);

        // Each cast must match the widget type in the row layout, or construction throws
        // ClassCastException. An id missing from the layout leaves its field null.
        content = (TextView) itemView.findViewById(R.id.direct_scan_content_text);
        title = (TextView) itemView.findViewById(R.id.direct_scan_title_text);
        dates = (TextView) itemView.findViewById(R.id.direct_scan_date_text);
        location = (TextView) itemView.findViewById(R.id.direct_scan_location_text);
        doctor = (TextView) itemView.findViewById(R.id.direct_scan_doctor_text);
        description = (TextView) itemView.findViewById(R.id.direct_scan_description_text);

        titleLayout = (LinearLayout) itemView.findViewById(R.id.direct_scan_title_layout);
        datesLayout = (LinearLayout) itemView.findViewById(R.id.direct_scan_date_layout);
        locationLayout = (LinearLayout) itemView.findViewById(R.id.direct_scan_location_layout);
        doctorLayout = (LinearLayout) itemView.findViewById(R.id.direct_scan_doctor_layout);
        descriptionLayout = (LinearLayout) itemView.findViewById(R.id.direct_scan_description_layout);

        // relatedLayout is cast to TextView, so the view with id direct_scan_record_layout must be
        // a TextView for construction to succeed.
        relatedLayout = (TextView) itemView.findViewById(R.id.direct_scan_record_layout);
    }
}
