/*
 * Holds references to every child view of one medbook row, including profile, selection, deletion
 * and separator views, so an adapter can fill and toggle them through the public fields. A tap on
 * the row is reported to an optional MedbooksListener as the holder's position. All lookups run
 * once in the constructor, and setListener may be called at any time after.
 */
package com.galvovex.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.R;

public class MedbooksHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView photos;
    public RelativeLayout photosLayout;
    public TextView typeText;
    public ImageView typePicture;
    public TextView location;
    public RelativeLayout locationLayout;
    public TextView dates;
    public TextView medicationDetailText;
    public FrameLayout cardLayout;
    private MedbooksListener listener;
    public ImageView profile_picture;
    public TextView profile_name;
    public ImageView selectedIcons;
    public RelativeLayout selectedBg;
    public FrameLayout deletedIcons;
    public View separator;
    public LinearLayout profileLayout;
    public View deletedSeparator;
    /**
     * Passing null switches click reporting off, because onClick checks for a listener before
     * calling it.
     */
    public void setListener(MedbooksListener listener){
        this.listener = listener;
    }

    public MedbooksHolder(View itemView) {
        super(itemView);
        // The holder registers itself as the item view's click handler, so a tap anywhere on the
        // row that no child consumes is routed to onClick below.
        itemView.setOnClickListener(this);
        profile_picture = (ImageView) itemView.findViewById(R.id.medbook_element_profile_image);
        profile_name = (TextView) itemView.findViewById(R.id.medbook_element_profile_name);
        location = (TextView) itemView.findViewById(R.id.medbook_element_location);
        dates = (TextView) itemView.findViewById(R.id.medbook_element_dates);
        photos = (ImageView) itemView.findViewById(R.id.medbook_element_photo);
        photosLayout = (RelativeLayout) itemView.findViewById(R.id.medbook_element_photo_layout);
        typePicture = (ImageView) itemView.findViewById(R.id.medbook_elelemnt_type_image);
        typeText = (TextView) itemView.findViewById(R.id.medbook_element_type_text);
        selectedIcons = (ImageView) itemView.findViewById(R.id.medbook_element_selected_icons);
        selectedBg = (RelativeLayout) itemView.findViewById(R.id.mebooks_selected_color);
        deletedIcons = (FrameLayout) itemView.findViewById(R.id.medbook_element_deleted_icons);
        medicationDetailText = (TextView) itemView.findViewById(R.id.medbook_element_medication_detail_text);
        cardLayout = (FrameLayout) itemView.findViewById(R.id.medbook_element_item_view);
        locationLayout = (RelativeLayout) itemView.findViewById(R.id.medbook_element_location_layout);
        // The separator and deletedSeparator are kept as plain View with no cast, so the layout
        // may use any view type under these ids.
        separator = itemView.findViewById(R.id.medbook_element_separator);
        profileLayout = (LinearLayout) itemView.findViewById(R.id.medbook_element_profile_layout);
        deletedSeparator = itemView.findViewById(R.id.medbook_element_deleted_view);
    }

    @Override
    public void onClick(View v) {
        // The index is taken when the tap happens rather than when the row was bound; without a
        // listener nothing is reported.
        if(listener != null)
            listener.onMedbookClick(getPosition());
    }

    public interface MedbooksListener{
        void onMedbookClick(int position);
    }

}
