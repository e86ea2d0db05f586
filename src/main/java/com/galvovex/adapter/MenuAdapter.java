/*
 * Feeds a RecyclerView of menu entries from a String array of labels and, for some list types, a
 * parallel array of icon resource ids. typeList picks both the row layout and whether an icon is
 * bound.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvovex.R;
import com.galvovex.view.TextViewSemiBold;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {
    private String[] mDataSet;
    private Context mContext;
    private Integer[] mThumbIds;

    private int typeList;


    public MenuAdapter(Context context, String[] mDataSet, int typeList) {
        this.mDataSet = mDataSet;
        this.mContext = context;
        this.typeList = typeList;
    }

    public MenuAdapter(Context context, String[] mDataSet, Integer[] mThumbIds, int typeList) {
        this.mDataSet = mDataSet;
        this.mContext = context;
        this.mThumbIds = mThumbIds;
        this.typeList = typeList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.health_book_view, parent, false);

        // The default health_book_view is replaced by health_data_view for type 2 or by
        // medical_history_view for type 3. Any other value keeps the default.
        if (typeList == 2) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.health_data_view, parent, false);
        } else if (typeList == 3) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.medical_history_view, parent, false);
        }

        ViewHolder vh = new ViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.mTextView.setText(mDataSet[position]);
        // Types 1 and 3 need mThumbIds to be non-null and at least as long as mDataSet, which only
        // the four-argument constructor provides. Type 2 rows get no icon set here.
        if (typeList == 1 || typeList == 3) {
            holder.image.setImageResource(mThumbIds[position]);
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextViewSemiBold mTextView;
        public ImageView image;

        public ViewHolder(View v) {
            super(v);

            mTextView = (TextViewSemiBold) v.findViewById(R.id.menuName);
            image = (ImageView) v.findViewById(R.id.iconMenu);
        }
    }
}
