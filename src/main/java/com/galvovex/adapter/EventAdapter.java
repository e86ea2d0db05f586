/*
 * RecyclerView adapter that shows the title of each EventResponse in the caller's list, using the
 * health_data_view row layout. It hides that layout's icon on every bind. There is a single view
 * type, and the list is used by reference, so its size and contents are read directly at each
 * count and bind.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvovex.R;
import com.galvovex.model.Response.EventResponse;
import com.galvovex.view.TextViewSemiBold;

import java.util.List;

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.ViewHolder> {

    private List<EventResponse> mDataSet;

    private Context mContext;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The menuName view in health_data_view must be a TextViewSemiBold, otherwise this cast
         * throws ClassCastException.
         */
        public TextViewSemiBold mTextView;
        public ImageView image;

        public ViewHolder(View v) {
            super(v);
            mTextView = (TextViewSemiBold) v.findViewById(R.id.menuName);
            image  =(ImageView)v.findViewById(R.id.iconMenu);
        }
    }

    public EventAdapter(Context context, List<EventResponse> data) {
        // The caller's list is not copied; changes to it reach the screen only after the caller
        // notifies the adapter.
        mDataSet = data;
        mContext = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.health_data_view, parent, false);
        ViewHolder vh = new ViewHolder(v);


        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mTextView.setText(mDataSet.get(position).getTitle());
        // Hidden on every bind, so recycled rows never show an icon regardless of their earlier
        // state.
        holder.image.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }


}
