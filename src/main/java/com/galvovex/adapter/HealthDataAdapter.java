/*
 * Shows a fixed list of menu labels in a RecyclerView, and the type given at construction decides
 * both the row layout and whether an icon is bound, so the type must match the constructor used.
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

public class HealthDataAdapter
        extends RecyclerView.Adapter<HealthDataAdapter.ViewHolder> {
    private String[] mDataSet;
    private Context mContext;
    /**
     * Icon resource ids matched to labels by index; only the four-argument constructor sets them.
     */
    private Integer[] mThumbIds;
    /**
     * 2 selects health_data_view, 3 selects medical_history_view and any other value
     * health_book_view; types 1 and 3 also bind icons.
     */
    private int typeList;


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextViewSemiBold mTextView;
        public ImageView image;
        public ViewHolder(View v) {
            super(v);
            mTextView = (TextViewSemiBold) v.findViewById(R.id.menuName);
            image = (ImageView) v.findViewById(R.id.iconMenu);
        }
    }

    public HealthDataAdapter(Context context, String[] dataSet, int type) {
        mDataSet = dataSet;
        mContext = context;
        typeList = type;
    }

    public HealthDataAdapter(Context context, String[] dataSet, Integer[] thumbImageId, int type) {
        mDataSet = dataSet;
        mContext = context;
        mThumbIds = thumbImageId;
        typeList = type;
    }

    @Override
    public HealthDataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        // The default layout is inflated first and replaced only for types 2 and 3.
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.health_book_view, parent, false);

        if (typeList == 2) {
            v = LayoutInflater.from(mContext)
                    .inflate(R.layout.health_data_view, parent, false);
        } else if (typeList == 3) {
            v = LayoutInflater.from(mContext)
                    .inflate(R.layout.medical_history_view, parent, false);
        }

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.mTextView.setText(mDataSet[position]);
        // For types 1 and 3 the icon array must be non-null and at least as long as the label
        // array.
        if (typeList == 1 || typeList == 3) {
            holder.image.setImageResource(mThumbIds[position]);
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.length;
    }

}
