/*
 * Fills grid cells for a list of Image items that can be selected. Each cell loads the item's path
 * with Glide into a square thumbnail. Selected items show a half-transparent overlay and a check
 * icon. The layoutInflater, size, arrayList and context used here are inherited from
 * CustomGenericAdapter, so the cell size comes from that base class.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.adapters.CustomGenericAdapter;
import com.darsh.multipleimageselect.models.Image;
import com.galvovex.R;

import java.util.ArrayList;

/**
 * Adapter for a grid of selectable videos.
 */
public class VideoPickerAdapter extends CustomGenericAdapter<Image> {

    /**
     * Constructor
     *
     * @param context   Activity Context
     * @param arrayList List of videos to show
     */
    public VideoPickerAdapter(Context context, ArrayList<Image> arrayList) {
        super(context, arrayList);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.video_picker_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) view.findViewById(R.id.image_view_image_select);
            viewHolder.view = view.findViewById(R.id.view_alpha);
            viewHolder.videoImages  = (ImageView) view.findViewById(R.id.video_icon);
            viewHolder.videoChecks  = (ImageView) view.findViewById(R.id.video_check);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The thumbnail, overlay and check icon are all forced to the inherited square size, so
        // every cell matches whatever the source image's dimensions are.
        viewHolder.imageView.getLayoutParams().width = size;
        viewHolder.imageView.getLayoutParams().height = size;
        viewHolder.view.getLayoutParams().width = size;
        viewHolder.view.getLayoutParams().height = size;

        viewHolder.videoChecks.getLayoutParams().width = size;
        viewHolder.videoChecks.getLayoutParams().height = size;

        // Both branches set alpha and visibility because cells are recycled. A selected item gets
        // a 0.5 alpha overlay that dims the thumbnail; an unselected item gets a fully transparent
        // overlay and no check.
        if (arrayList.get(position).isSelected) {
            viewHolder.view.setAlpha(0.5F);
            viewHolder.videoChecks.setVisibility(View.VISIBLE);
        } else {
            viewHolder.view.setAlpha(0.0F);
            viewHolder.videoChecks.setVisibility(View.GONE);
        }

        // Glide loads the path asynchronously and shows the placeholder meanwhile. A new load into
        // a recycled ImageView replaces that view's earlier request.
        Glide.with(context).load(arrayList.get(position).path).placeholder(R.drawable.image_placeholder).into(viewHolder.imageView);

        return view;
    }

    /**
     * ViewHolder for the grid view item
     */
    private static class ViewHolder {
        public ImageView imageView;
        public ImageView videoChecks;
        public ImageView videoImages;
        public View view;
    }
}
