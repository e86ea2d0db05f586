/*
 * RecyclerView adapter that shows a friend card for each FriendModel in the caller's list. Each
 * card has a circular avatar loaded with Glide, the first name, the date of birth and the email. A
 * "-" is shown for any of those texts that comes back empty from StringUtil.checkNullString.
 * Tapping a row reports the FriendModel at that row's bound position to the ClickListener given at
 * construction.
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
import com.galvovex.util.StringUtil;
import com.galvovex.view.CircleTransform;
import com.galvovex.view.TextViewBold;
import com.galvovex.view.TextViewRegular;

import java.util.List;

public class FriendListAdapter extends RecyclerView.Adapter<FriendListAdapter.ViewHolder> {

    private List<FriendModel> mDataSet;

    private Context mContext;

    /**
     * Called on every row tap, so it must be non-null before any row can be clicked.
     */
    ClickListener listener;


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextViewBold nama;

        public TextViewRegular email;


        public TextViewRegular date;

        public ImageView friend_item_avatar;

        public ViewHolder(View v) {
            super(v);
            friend_item_avatar = v.findViewById(R.id.friend_item_avatar);
            // The views in item_friend_detail must be of these custom text view types, otherwise
            // the casts throw ClassCastException.
            nama = (TextViewBold) v
                    .findViewById(R.id.location_item_name);
            date = (TextViewRegular) v
                    .findViewById(R.id.date_of_birth);
            email = (TextViewRegular) v
                    .findViewById(R.id.email);
        }
    }

    public FriendListAdapter(Context context, List<FriendModel> data,ClickListener listener) {
        mDataSet = data;
        mContext = context;
        this.listener = listener;
    }


    @Override
    public FriendListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_friend_detail, parent, false);
        FriendListAdapter.ViewHolder vh = new FriendListAdapter.ViewHolder(v);


        return vh;
    }

    @Override
    public void onBindViewHolder(final FriendListAdapter.ViewHolder holder, final int position) {

        // icon_profile_black shows while the avatar loads and when loading fails; CircleTransform
        // crops the image to a circle.
        Glide.with(mContext).load(mDataSet.get(position).getAvatar())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.icon_profile_black)
                .error(R.drawable.icon_profile_black)
                .transform(new CircleTransform(mContext))
                .into(holder.friend_item_avatar);

        // Each text field is normalised by checkNullString and replaced by "-" when the result is
        // empty, so an email of "" shows "-".
        if (StringUtil.checkNullString(mDataSet.get(position).getFirst_name()).isEmpty()) {
            holder.nama.setText("-");
        } else {
            holder.nama.setText(mDataSet.get(position).getFirst_name());
        }
        if (StringUtil.checkNullString(mDataSet.get(position).getDate_of_birth()).isEmpty()) {
            holder.date.setText("-");
        } else {
            holder.date.setText(mDataSet.get(position).getDate_of_birth());
        }
        if (StringUtil.checkNullString(mDataSet.get(position).getEmail()).isEmpty()) {
            holder.email.setText("-");
        } else {
            holder.email.setText(mDataSet.get(position).getEmail());
        }

        // A new listener is attached on each bind and keeps the bound position; at tap time it
        // reads mDataSet at that index, so changes to the list without a rebind change which model
        // is reported.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(mDataSet.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Receives the FriendModel of the tapped row.
     */
    public interface ClickListener {
        void onClick(FriendModel doc);
    }
}
