/*
 * Caches the header row's content TextView, found once from the given view, so an adapter can set
 * its text without repeated lookups.
 */
package com.galvovex.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galvovex.R;

public class StatisticNotifHeaderHolder extends RecyclerView.ViewHolder {

    public TextView content;

    public StatisticNotifHeaderHolder(View v) {
        super(v);
        content = (TextView) v.findViewById(R.id.statistic_header_content_text);
    }

}
