/*
 * Binds one article entity to a list row. The constructor wires a row click that hands the bound
 * entity to the caller's Listener. Each call to onSetModel fills the thumbnail, title and tags for
 * the entity the holder is reused for.
 */
package com.galvovex.adapter.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.R;
import com.galvovex.entities.ArtikelEntity;
import com.galvovex.view.TextViewBold;
import com.galvovex.view.TextViewRegular;

public class ArtikelItemViewHolder extends MyViewHolder<ArtikelEntity> {
    /**
     * Field initialisers run after super(parent) returns, so itemView is already set when these
     * lookups happen.
     */
    ImageView _thumb_item_avatar = (ImageView) itemView.findViewById(R.id.thumb_item_avatar);
    TextViewBold _location_item_title = (TextViewBold) itemView.findViewById(R.id.location_item_title);
    TextViewRegular _location_item_content;
    TextViewRegular _location_item_tag = (TextViewRegular) itemView.findViewById(R.id.location_item_tag);

    public ArtikelItemViewHolder(ViewGroup parent, final Listener listener) {
        super(parent);
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getModel() is read at click time, so the click reports whichever entity the
                // holder is bound to then, not one fixed at construction.
                listener.onClick(getModel());
            }
        });
    }

    @Override
    public void onSetModel(ArtikelEntity item) {
        // Glide loads the thumbnail asynchronously with disk caching, and shows no_user both while
        // loading and when the load fails.
        Glide.with(getContext())
                .load(item.getThumb())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.no_user)
                .error(R.drawable.no_user)
                .into(_thumb_item_avatar);
        _location_item_title.setText(item.getTitle());
        _location_item_tag.setText(item.getTags());
    }

    public interface Listener {
        void onConnectArtikel(ArtikelEntity item);

        void onClick(ArtikelEntity item);
    }
}
