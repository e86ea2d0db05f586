/*
 * Caches the views of one chart row, found once when the holder is built: three text fields, an
 * arrow icon, a separator and two container layouts. An adapter can then fill and restyle each
 * recycled row without calling findViewById again.
 */
package com.galvovex.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.R;

public class StatisticNotifItemHolder extends RecyclerView.ViewHolder {

    public RelativeLayout chart_layout;
    public LinearLayout chart_background;

    public ImageView arrowImage;
    public TextView chart_value;
    public TextView chart_metric;
    public TextView chart_name;
    public View chart_separator;

    public StatisticNotifItemHolder(View itemView) {
        super(itemView);
        // Each cast must match the widget type in the layout, or construction fails with a
        // ClassCastException.
        chart_name = (TextView) itemView.findViewById(R.id.medbook_detail_chart_name);
        chart_value = (TextView) itemView.findViewById(R.id.medbook_detail_chart_value);
        chart_metric = (TextView) itemView.findViewById(R.id.medbook_detail_chart_metric);

        // The separator is kept as a plain View, so no cast is needed and any widget type in the
        // layout works.
        chart_separator = itemView.findViewById(R.id.medbook_detail_chart_separator);
        arrowImage = (ImageView) itemView.findViewById(R.id.medbook_detail_chart_next_icon);
        chart_layout = (RelativeLayout) itemView.findViewById(R.id.medbook_detail_chart_layout);
        chart_background = (LinearLayout) itemView.findViewById(R.id.medbook_detail_chart_background);

    }
}
