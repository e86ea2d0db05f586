/*
 * Caches the child views of one scan-record row so an adapter can fill them directly through the
 * public fields, and reports a tap on the whole row to an optional listener as the holder's
 * position. The view lookups run once in the constructor, and the listener can be attached or
 * replaced at any time after construction.
 */
package com.galvovex.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.R;

public class DirectScanRecordHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView photos;
    public RelativeLayout photosLayout;
    public TextView typeText;
    public ImageView typePicture;
    public TextView location;
    public RelativeLayout locationLayout;
    public TextView dates;
    public TextView medicationDetailText;
    public TextView medicationDetail2Text;
    public FrameLayout cardLayout;
    public RelativeLayout headerLayout;
    private DirectScanRecordListener listener;

    /**
     * The listener may stay null; onClick checks for that and then ignores the tap.
     */
    public void setListener(DirectScanRecordListener listener) {
        this.listener = listener;
    }

    public DirectScanRecordHolder(View itemView) {
        super(itemView);
        // The holder is registered as the row's own click handler, so every tap on the item view
        // reaches onClick below and from there the listener set with setListener.
        itemView.setOnClickListener(this);
        location = (TextView) itemView.findViewById(R.id.medbook_element_location);
        dates = (TextView) itemView.findViewById(R.id.medbook_element_dates);
        photos = (ImageView) itemView.findViewById(R.id.medbook_element_photo);
        photosLayout = (RelativeLayout) itemView.findViewById(R.id.medbook_element_photo_layout);
        headerLayout = (RelativeLayout) itemView.findViewById(R.id.medbook_elelemnt_type_header);
        typePicture = (ImageView) itemView.findViewById(R.id.medbook_elelemnt_type_image);
        typeText = (TextView) itemView.findViewById(R.id.medbook_element_type_text);
        medicationDetailText = (TextView) itemView.findViewById(R.id.medbook_element_medication_detail_text);
        medicationDetail2Text =(TextView) itemView.findViewById(R.id.medbook_element_medication_detail2_text);
        cardLayout = (FrameLayout) itemView.findViewById(R.id.medbook_element_item_view);
        locationLayout = (RelativeLayout) itemView.findViewById(R.id.medbook_element_location_layout);
    }

    @Override
    public void onClick(View view) {
        // The position is read when the tap happens, not stored at bind time; with no listener
        // attached the tap is dropped.
        if(listener != null)
            listener.onMedbookClick(getPosition());
    }

    public interface DirectScanRecordListener{
        void onMedbookClick(int position);
    }

}
