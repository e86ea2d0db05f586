/*
 * Shows read-only previews for a list of AttachmentsEntity, using the same holder and layout as
 * the photo picker but with the delete button hidden. For each item, bind picks a preview string
 * from the thumbnail, falling back to the image URL and then to the PDF URL. It then shows a PDF
 * icon, a video icon or a Glide image loaded from that string. Taps pass the whole entity and its
 * position to the optional listener.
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
import com.galvovex.application.APP;
import com.galvovex.entities.AttachmentsEntity;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.ScreenUtil;
import com.galvovex.util.StringUtil;

import java.util.List;

public class AttachmentAdapter extends RecyclerView.Adapter<AddPhotoHolder> implements AddPhotoHolder.AddPhotoListener{

    private Context context;
    private List<AttachmentsEntity> data;
    private AttachmentAdapterListener listener;

    public interface AttachmentAdapterListener {

        void onPhotoClick(AttachmentsEntity path, int indexN);
    }

    public void setListener(AttachmentAdapterListener listener) {
        this.listener = listener;
    }

    public AttachmentAdapter(Context context, List<AttachmentsEntity> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public AddPhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.add_record_photo_element, null);
        AddPhotoHolder holder = new AddPhotoHolder(v);
        holder.setListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(AddPhotoHolder holder, final int position) {

        AttachmentsEntity item = data.get(position);
        // Cancels any earlier Glide request on this recycled view before the new content is
        // chosen.
        Glide.clear(holder.photo_picture);

        if (item == null){

            holder.photo_picture.setImageResource(R.drawable.placeholder_image);
        }else {

            // Fallback chain, for example: thumbnail null, imageUrl "", pdfUrl "doc.pdf" gives
            // "doc.pdf", and the row then shows the PDF icon.
            String previewImageURL = item.getThumbnail();

            if (StringUtil.checkNullString(previewImageURL).isEmpty()){

                previewImageURL = item.getImageUrl();
            }

            if (StringUtil.checkNullString(previewImageURL).isEmpty()){

                previewImageURL = StringUtil.checkNullString(item.getPdfUrl());
            }

            // The PDF check runs before the video check, so the first match decides the icon. Both
            // icon branches set FIT_CENTER, and the image branch leaves the scale type as it was.
            if (previewImageURL.contains(".pdf")){

                holder.photo_picture.setImageResource(R.drawable.pdficon);
                holder.photo_picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }else if (FunctionUtil.isVideoFile(previewImageURL)){

                holder.photo_picture.setImageResource(R.drawable.videoicon);
                holder.photo_picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }else{

                // The chosen string is logged and then handed to Glide as a string, with no
                // separate local-file branch.
                APP.logError("IMAGE PREVIE URL : " + previewImageURL);
                //loading image with Glide
                Glide
                        .with(context)
                        .load(previewImageURL)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.placeholder_image)
                        .error(R.drawable.placeholder_image)
                        .override(ScreenUtil.dpToPx(100), ScreenUtil.dpToPx(100))
                        .dontAnimate()
                        .into(holder.photo_picture);
            }
        }

        // The delete button is hidden on every bind because the shared layout includes it.
        holder.deleteButton.setVisibility(View.GONE);
    }

    @Override
    public void onPhotoClick(int position) {

        if(listener != null){

            // The entity is read from the list at tap time, and a null entry is passed to the
            // listener as null.
            listener.onPhotoClick(data.get(position), position);
        }
    }

    @Override
    public int getItemCount() {

        return data.size();
    }
}
