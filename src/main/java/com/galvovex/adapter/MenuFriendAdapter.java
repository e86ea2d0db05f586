/*
 * Lists OrganisasiResponse entries in a RecyclerView using the friend row layout, with a name,
 * circular avatar, location line and connection-status button. The ClickListener receives taps on
 * the whole row and taps on the status button, each with the entry at that row. The constructors
 * store typeList and, optionally, the thumbnail array.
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
import com.galvovex.model.Response.OrganisasiResponse;
import com.galvovex.util.StringUtil;
import com.galvovex.view.CircleTransform;
import com.galvovex.view.TextViewBold;
import com.galvovex.view.TextViewRegular;

import java.util.List;

public class MenuFriendAdapter extends RecyclerView.Adapter<MenuFriendAdapter.ViewHolder> {
    private List<OrganisasiResponse> mDataSet;
    private Context mContext;
    private Integer[] mThumbIds;

    private int typeList;

    ClickListener listener;

    public  MenuFriendAdapter(Context context, List<OrganisasiResponse> mDataSet, int typeList, ClickListener listener) {
        this.mDataSet = mDataSet;
        this.mContext = context;
        this.typeList = typeList;
        this.listener = listener;
    }

    public MenuFriendAdapter(Context context, List<OrganisasiResponse> mDataSet, Integer[] mThumbIds, int typeList, ClickListener listener) {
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

        // The avatar is handled as in the friend list: Glide with full disk caching,
        // icon_profile_black as the placeholder and error image, and a circular crop.
        Glide.with(mContext)
                .load(mDataSet.get(position).getAvatar())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.icon_profile_black)
                .error(R.drawable.icon_profile_black)
                .transform(new CircleTransform(mContext))
                .into(holder.image_friend);

        // The location passes through StringUtil.checkNullString before the emptiness test. When
        // that result is empty, the line is cleared, so a recycled row drops its old text.
        if (StringUtil.checkNullString(mDataSet.get(position).getLocation()).isEmpty()) {
            holder.alamat_organisasi.setText("");
        } else {
            holder.alamat_organisasi.setText(mDataSet.get(position).getLocation());
        }
        // Matching is exact and case-sensitive. disconnected shows the add icon and pending shows
        // the pending icon. Any other value, including one differing only in case, shows the
        // connected icon. getStatus_request must not return null here.
        if (mDataSet.get(position).getStatus_request().equals("disconnected")) {
            holder.add_request.setImageResource(R.drawable.add_connection);
        } else if (mDataSet.get(position).getStatus_request().equals("pending")) {
            holder.add_request.setImageResource(R.drawable.pending_connection);
        } else {
            holder.add_request.setImageResource(R.drawable.connected);
        }

        // Both listeners are replaced on every bind and capture the bound position, so taps report
        // the entry currently shown. The listener must be non-null when a tap happens.
        holder.add_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onConnectClick(mDataSet.get(position));
            }
        });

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
        public TextViewRegular alamat_organisasi;
        public ImageView image_friend, add_request;

        public ViewHolder(View v) {
            super(v);

            nama_friend = (TextViewBold) v.findViewById(R.id.nama_friend);
            // Unlike the friend list's holder, this one leaves add_request visible because it
            // carries the status button.
            alamat_organisasi = (TextViewRegular) v.findViewById(R.id.alamat_organisasi);
            image_friend = (ImageView) v.findViewById(R.id.image_friend);
            add_request = (ImageView) v.findViewById(R.id.add_request);
        }
    }

    /**
     * onConnectClick is for the status button, and onClick is for the rest of the row.
     */
    public interface ClickListener {
        void onClick(OrganisasiResponse  organisasi);

        void onConnectClick(OrganisasiResponse  organisasi);
    }
}
