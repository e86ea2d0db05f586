/*
 * Holds one photo cell in a RecyclerView list. It looks up the image and delete-button views once,
 * and reports a tap anywhere on the row to an optional listener as the row's position.
 */
package com.galvovex.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.R;

public class AddPhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView photo_picture;
    public FrameLayout deleteButton;
    /**
     * Stays null until setListener is called. Taps made before that are ignored by the null check
     * in onClick.
     */
    private AddPhotoListener listener;

    public void setListener(AddPhotoListener listener) {
        this.listener = listener;
    }

    public AddPhotoHolder(View itemView) {
        super(itemView);

        itemView.setOnClickListener(this);
        photo_picture = (ImageView) itemView.findViewById(R.id.add_photo_view);
        // deleteButton only gets looked up here and no click handler is attached to it in this
        // class.
        deleteButton = (FrameLayout) itemView.findViewById(R.id.add_record_delete_btn);
    }

    @Override
    public void onClick(View view) {
        if (listener != null)
            listener.onPhotoClick(getPosition());
    }

    public interface AddPhotoListener {
        void onPhotoClick(int postition);
    }
}
