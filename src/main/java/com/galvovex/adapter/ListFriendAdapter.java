/*
 * Shows a RecyclerView list of friends, each row with a first name and a circular avatar, and
 * reports row taps to the ClickListener given at construction. onCreateViewHolder inflates
 * item_layout_friend. The ViewHolder looks up its views and hides the add-request icon.
 * onBindViewHolder fills the name and loads the avatar with Glide.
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
import com.galvovex.model.FriendModel;
import com.galvovex.view.CircleTransform;
import com.galvovex.view.TextViewBold;

import java.util.List;

public class ListFriendAdapter extends RecyclerView.Adapter<ListFriendAdapter.ViewHolder> {
    private List<FriendModel> mDataSet;
    private Context mContext;
    private Integer[] mThumbIds;

    private int typeList;

    ListFriendAdapter.ClickListener listener;

    public  ListFriendAdapter(Context context, List<FriendModel> mDataSet, int typeList, ListFriendAdapter.ClickListener listener) {
        this.mDataSet = mDataSet;
        this.mContext = context;
        this.typeList = typeList;
        this.listener = listener;
    }

    public ListFriendAdapter(Context context, List<FriendModel> mDataSet, Integer[] mThumbIds, int typeList, ListFriendAdapter.ClickListener listener) {
        this.mDataSet = mDataSet;
        this.mContext = context;
        this.mThumbIds = mThumbIds;
        this.typeList = typeList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_layout_friend, parent, false);

        ViewHolder vh = new ViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.nama_friend.setText(mDataSet.get(position).getFirst_name());

        // Glide loads the avatar URL with disk caching of all versions and shows
        // icon_profile_black while loading and on failure. CircleTransform crops the image to a
        // circle.
        Glide.with(mContext)
                .load(mDataSet.get(position).getAvatar())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.icon_profile_black)
                .error(R.drawable.icon_profile_black)
                .transform(new CircleTransform(mContext))
                .into(holder.image_friend);

        // A new click listener is attached on every bind, so a recycled row reports the entry at
        // its latest bound position. The listener passed in must be non-null by the time a row is
        // tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(mDataSet.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextViewBold nama_friend;
        public ImageView image_friend, add_request;

        public ViewHolder(View v) {
            super(v);

            nama_friend = (TextViewBold) v.findViewById(R.id.nama_friend);
            image_friend = (ImageView) v.findViewById(R.id.image_friend);
            add_request = (ImageView) v.findViewById(R.id.add_request);
            // The shared layout carries an add_request icon, which this list keeps hidden for
            // every row.
            add_request.setVisibility(View.GONE);
        }
    }

    public interface ClickListener {
        void onClick(FriendModel  organisasi);
    }
}
