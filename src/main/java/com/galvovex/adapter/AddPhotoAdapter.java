/*
 * Shows a row of attachment previews in a RecyclerView, one per path string in the list passed in,
 * which the adapter keeps by reference. For each row, bind picks one of five displays: a
 * placeholder for a null entry, a PDF icon, a video icon, a remote image or a local file image,
 * with both images loaded by Glide at 100dp square. Each holder reports taps to this adapter,
 * which adds the path and passes both to the optional AddPhotoAdapterListener. The delete button
 * reports only the index. With no listener set, taps and deletes do nothing.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.R;
import com.galvovex.adapter.holder.AddPhotoHolder;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.ScreenUtil;

import java.io.File;
import java.util.List;

public class AddPhotoAdapter extends RecyclerView.Adapter<AddPhotoHolder> implements AddPhotoHolder.AddPhotoListener{

    private Context context;
    private List<String> data;
    private AddPhotoAdapterListener listener;

    public interface AddPhotoAdapterListener {

        /**
         * indexN is the adapter position of the tapped row, and path is the string stored at that
         * position.
         */
        void onPhotoClick(String path, int indexN);
        void onPhotoDeleted(int index);
    }

    public void setListener(AddPhotoAdapterListener listener) {
        this.listener = listener;
    }

    public AddPhotoAdapter(Context context, List<String> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public AddPhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.add_record_photo_element, null);
        AddPhotoHolder holder = new AddPhotoHolder(v);
        // The holder calls back into onPhotoClick with its position, so every holder shares this
        // adapter as its listener.
        holder.setListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(AddPhotoHolder holder, final int position) {

        String item = data.get(position);
        // Cancels any pending Glide load on the recycled view, so an older request cannot replace
        // the icon or image set by this bind.
        Glide.clear(holder.photo_picture);

        if (item == null){

            holder.photo_picture.setImageResource(R.drawable.placeholder_image);
        }else {

            if (item.contains(".pdf")){

                holder.photo_picture.setImageResource(R.drawable.pdficon);
                // Only the icon branches set a scale type, so a recycled view keeps the last scale
                // type it was given.
                holder.photo_picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }else if (FunctionUtil.isVideoFile(item)){

                holder.photo_picture.setImageResource(R.drawable.videoicon);
                holder.photo_picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }else if (item.contains("www.") || item.contains("http")
                    || item.contains("localhost")){

                //loading image with Glide
                Glide
                        .with(context)
                        .load(item)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.placeholder_image)
                        .override(ScreenUtil.dpToPx(100), ScreenUtil.dpToPx(100))
                        .dontAnimate()
                        .error(R.drawable.placeholder_image)
                        .into(holder.photo_picture);
            }else{

                //loading image with Glide
                Glide
                        .with(context)
                        .load(new File(item))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.placeholder_image)
                        .override(ScreenUtil.dpToPx(100), ScreenUtil.dpToPx(100))
                        .dontAnimate()
                        .error(R.drawable.placeholder_image)
                        .into(holder.photo_picture);
            }
        }

        // A new listener is set on each bind and captures this bind's position, so the index it
        // reports is the one the row had when last bound.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if(listener != null){

                    // The adapter does not remove the entry itself; the listener must change the
                    // list and notify the adapter.
                    listener.onPhotoDeleted(position);
                }
            }
        });
    }

    @Override
    public void onPhotoClick(int position) {

        if(listener != null){

            // The path is read from the list when the tap happens, so it reflects the list's
            // current content at that index.
            listener.onPhotoClick(data.get(position), position);
        }
    }

    @Override
    public int getItemCount() {

        // The count follows the shared list directly, so it changes as soon as the caller changes
        // the list.
        return data.size();
    }
}
