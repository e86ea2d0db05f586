/*
 * Fills ListView rows with chart readings from ChartEntity items. Each row shows a name, the value
 * formatted to at most two decimals, an optional HTML metric and an optional arrow. Items with a
 * negative id become blank white rows with their content hidden. For other rows, the adapter looks
 * up the chart's ChartInfoEntity by name on every bind. When that chart has a range and a profile
 * is set, the value and metric turn red if ChartInfo reports the raw value as outside the
 * profile's normal range.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.database.ChartInfo;
import com.galvovex.entities.ChartEntity;
import com.galvovex.entities.ChartInfoEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.util.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ChartDataAdapter extends ArrayAdapter<ChartEntity> {

    private Context context;
    private ArrayList<ChartEntity> data;
    private LayoutInflater inflater;
    private View itemView;
    private boolean isArrowShown;
    /**
     * May be null, and then no row gets range colouring.
     */
    ProfileEntity selectedProfile;
    ChartInfo chartInfoDB;
    /**
     * Formats with up to two decimals and no trailing zeros, so 72.456 becomes "72.46", 5.0
     * becomes "5" and 0.5 becomes "0.5".
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.##");

    public ChartDataAdapter(Context context, int resource, ArrayList<ChartEntity> objects, ProfileEntity selectedProfile) {
        super(context, resource, objects);

        this.context = context;
        this.data = objects;
        this.chartInfoDB = new ChartInfo(context);
        this.inflater = LayoutInflater.from(context);
        this.selectedProfile = selectedProfile;
        isArrowShown = true;
    }

    /**
     * Does not call notifyDataSetChanged, so the change shows only when rows are next drawn.
     */
    public void setArrowShown(boolean arrowShown){

        isArrowShown = arrowShown;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    // This funtion called for each row
    public View getCustomView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        itemView = convertView;

        if(itemView == null){

            itemView = inflater.inflate(R.layout.medbook_detail_chart_elemen, parent, false);

            holder = new ViewHolder();

            holder.chart_name = (TextView) itemView.findViewById(R.id.medbook_detail_chart_name);
            holder.chart_value = (TextView) itemView.findViewById(R.id.medbook_detail_chart_value);
            holder.chart_metric = (TextView) itemView.findViewById(R.id.medbook_detail_chart_metric);
            holder.chart_background = (LinearLayout) itemView.findViewById(R.id.medbook_detail_chart_background);
            holder.chart_layout = (RelativeLayout) itemView.findViewById(R.id.medbook_detail_chart_layout);
            holder.arrowImage = (ImageView) itemView.findViewById(R.id.medbook_detail_chart_next_icon);

            itemView.setTag(holder);
        } else {

            holder = (ViewHolder)itemView.getTag();
        }

        ChartEntity item = data.get(position);

        // A negative id marks a spacer row: the background is white and name, value and metric are
        // hidden.
        if(item.getId() < 0){

            holder.chart_background.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.chart_layout.setVisibility(View.GONE);
        }else{

            holder.chart_background.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.chart_layout.setVisibility(View.VISIBLE);

            String name = item.getName();
            String displayValues = "N/A";
            // getValues must not return null here, since trim would then throw.
            String values = item.getValues();

            if (values.trim().isEmpty()){

                values = "N/A";
            }

            // A number is reformatted, and anything that does not parse is shown as entered:
            // "120/80" stays "120/80", and a blank value becomes "N/A".
            try{

                values = values.trim();
                double tmp = Double.parseDouble(values);
                displayValues = "" + decimalFormat.format(tmp);
            }catch (Exception ex){

                displayValues = values;
            }

            // A blank name becomes the "unknown" string, and that replaced name is the one looked
            // up in ChartInfo below.
            if (name.trim().isEmpty()){

                name = context.getResources().getString(R.string.unknown);
            }

            holder.chart_name.setText(name);
            holder.chart_value.setText(StringUtil.capitalizeFirstString(displayValues));

            String metricString = StringUtil.checkNullString(item.getMetrics());

            if (metricString.trim().isEmpty()){

                holder.chart_metric.setVisibility(View.GONE);
            }else{

                holder.chart_metric.setVisibility(View.VISIBLE);
                holder.chart_metric.setText(Html.fromHtml(item.getMetrics()));
            }

            //set range value
            holder.chart_value.setTextColor(context.getResources().getColor(R.color.black));
            // Both colours are reset to black on every bind, so a recycled row that was red does
            // not keep its colour.
            holder.chart_metric.setTextColor(context.getResources().getColor(R.color.black));

            // Runs a ChartInfo lookup each time a row is bound. The trimmed raw value, not the
            // formatted text, is what the range check receives.
            ChartInfoEntity chartInfoEntity = chartInfoDB.getChartInfoByName(name);

            if (chartInfoEntity != null && selectedProfile != null){

                if (chartInfoEntity.isHas_range()){

                    if (!chartInfoDB.isValueNormalByProfile(chartInfoEntity.getId(), selectedProfile,
                            values)){

                        holder.chart_value.setTextColor(context.getResources().getColor(R.color.medbook_red));
                        holder.chart_metric.setTextColor(context.getResources().getColor(R.color.medbook_red));
                    }
                }
            }
        }

        // The arrow setting also applies to spacer rows.
        if (isArrowShown){

            holder.arrowImage.setVisibility(View.VISIBLE);
        }else{

            holder.arrowImage.setVisibility(View.GONE);
        }

        return itemView;
    }

    private static class ViewHolder {
        LinearLayout chart_background;
        RelativeLayout chart_layout;
        ImageView arrowImage;
        TextView chart_name;
        TextView chart_value;
        TextView chart_metric;
        View view;
    }
}
