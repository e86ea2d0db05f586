/*
 * Renders one recorded chart value as a list row and offers a delete action on it. The constructor
 * inflates chart_visual_elemen and, only when APP.isAccessCode returns false, attaches the same
 * one-item popup menu to the more button (tap) and to the clickable layout (long press). Each menu
 * calls Listener.onDeleteClick with the entity bound at that moment. onSetModel shows or hides
 * location, date, time, the new badge and notes. It formats the value and colours it red when the
 * chart has a range and the value is not normal for the profile.
 */
package com.galvovex.adapter.holder;

import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.entities.ChartEntity;
import com.galvovex.util.StringUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class ChartDetailDataViewHolder extends MyViewHolder<ChartEntity> {
    /**
     * Both formatters use the device's default locale and time zone, so month names follow the
     * device language.
     */
    private SimpleDateFormat sdfDate = new SimpleDateFormat("dd MMMM yyyy");
    private SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
    /**
     * Keeps at most two decimals and drops trailing zeros, so 7.50 prints as "7.5" and 3.0 prints
     * as "3".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.##");

    public TextView _value = (TextView) itemView.findViewById(R.id.chart_visual_elemen_value_text);
    public TextView _metric = (TextView) itemView.findViewById(R.id.chart_visual_elemen_metric_text);
    public TextView _new = (TextView) itemView.findViewById(R.id.chart_visual_elemen_new);
    public TextView _location = (TextView) itemView.findViewById(R.id.chart_visual_elemen_location_text);
    public TextView _date = (TextView) itemView.findViewById(R.id.chart_visual_elemen_date_text);
    public TextView _time = (TextView) itemView.findViewById(R.id.chart_visual_elemen_time_text);
    public TextView _notes = (TextView) itemView.findViewById(R.id.chart_visual_elemen_notes_text);
    public LinearLayout _layout = (LinearLayout) itemView.findViewById(R.id.chart_visual_elemen_layout);
    public LinearLayout _clickLayout = (LinearLayout) itemView.findViewById(R.id.chart_visual_elemen_clickable_layout);
    public LinearLayout _more = (LinearLayout) itemView.findViewById(R.id.chart_visual_elemen_more);


    public ChartDetailDataViewHolder(ViewGroup parent, final Listener listener) {
        // The layout is inflated with attachToRoot false, so the RecyclerView, not this
        // constructor, adds the row to parent.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.chart_visual_elemen, parent, false));

        // When an access code is in use, the more button is hidden and no delete menu can be
        // reached from it.
        if (APP.isAccessCode(getContext())) {
            _more.setVisibility(View.GONE);
        } else {
            _more.setVisibility(View.VISIBLE);
            _more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new PopupMenu is built on each tap and anchored to the tapped view. Its
                    // item listener is attached right after show(), before any item can be chosen.
                    PopupMenu popupMenu = new PopupMenu(getContext(), view);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_chart_detail_data_item, popupMenu.getMenu());
                    popupMenu.show();

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Only the delete item is handled. Returning false for any other item
                            // leaves it to the menu's default handling.
                            switch (item.getItemId()) {
                                case R.id.menu_chart_detail_data_delete:
                                    listener.onDeleteClick(getModel());
                                    return true;
                            }

                            return false;
                        }
                    });
                }
            });
        }

        // Same access-code check as above. When it is true, the layout's visibility and long-click
        // handler are left as the XML defines them.
        if(!APP.isAccessCode(getContext())){
            _clickLayout.setVisibility(View.VISIBLE);
            _clickLayout.setLongClickable(true);
            _clickLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PopupMenu popupMenu = new PopupMenu(getContext(), view);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_chart_detail_data_item, popupMenu.getMenu());
                    popupMenu.show();

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menu_chart_detail_data_delete:
                                    listener.onDeleteClick(getModel());
                                    return true;
                            }

                            return false;
                        }
                    });
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }
        
    }

    @Override
    public void onSetModel(ChartEntity item) {
        // Every branch sets visibility because recycled rows keep the state of their previous
        // model. Location shows only for a record whose location text is non-null and non-empty.
        if (item.getRecord() != null) {
            if (item.getRecord().getLocation() == null || item.getRecord().getLocation().isEmpty()) {
                _location.setVisibility(View.GONE);
            } else {
                _location.setVisibility(View.VISIBLE);
                _location.setText(StringUtil.capitalizeFirstString(item.getRecord().getLocation()));
            }
        } else {
            _location.setVisibility(View.GONE);
        }

        if (item.getTime() != null) {
            _date.setVisibility(View.VISIBLE);
            _date.setText(StringUtil.capitalizeString(sdfDate.format(item.getTime())));
            // The time text is filled even when the view is hidden just below. It is shown only if
            // the chart info says it uses time.
            _time.setText(getContext().getResources().getString(R.string.at) + " " + StringUtil.capitalizeString(sdfTime.format(item.getTime())));

            if (item.getChartInfo() != null && item.getChartInfo().isUsesTime()) {
                _time.setVisibility(View.VISIBLE);
            } else {
                _time.setVisibility(View.GONE);
            }
        } else {
            // INVISIBLE keeps the date's space in the row, while the time collapses with GONE.
            _date.setVisibility(View.INVISIBLE);
            _time.setVisibility(View.GONE);
        }

        if (getAdapterPosition() == 0) {
            _layout.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        } else {
            _layout.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        }

        if (item.isNew()) {
            _new.setVisibility(View.VISIBLE);
        } else {
            _new.setVisibility(View.GONE);
        }

        String metrics = item.getMetrics();
        // Metrics are parsed as HTML, so tags in the string render as styling.
        _metric.setText(Html.fromHtml(metrics));

        // Blank values show "N/A", and numeric ones are reformatted: " 12.50 " trims to "12.50",
        // parses to 12.5 and prints "12.5". Text that fails to parse is kept as the trimmed string
        // because the exception is swallowed.
        String values = item.getValues();
        if (values.trim().isEmpty())
            values = "N/A";
        else {
            try {
                values = values.trim();
                double temp = Double.parseDouble(values);
                values = decimalFormat.format(temp) + "";
            } catch (Exception e) {
            }
        }
        _value.setText(StringUtil.capitalizeFirstString(values));
        // The colour is reset to black on every bind so a red value from a reused row does not
        // carry over.
        _value.setTextColor(getContext().getResources().getColor(R.color.black));
        if (item.getChartInfo() != null) {
            if (item.getChartInfo().isHas_range() && !item.isValueNormalByProfile()) {
                _value.setTextColor(getContext().getResources().getColor(R.color.medbook_red));
            }
        }

        if (item.getNotes() == null || item.getNotes().isEmpty())
            _notes.setVisibility(View.GONE);
        else {
            _notes.setVisibility(View.VISIBLE);
            // The label is wrapped in bold tags and the whole string goes through Html.fromHtml,
            // so any markup inside the notes is rendered too.
            String notesLabel = "<b>" + getContext().getResources().getString(R.string.notes) + ":</b> ";
            String notes = notesLabel + StringUtil.capitalizeFirstString(item.getNotes());
            _notes.setText(Html.fromHtml(notes));
        }
    }

    /**
     * Receives the entity chosen for deletion from either popup menu.
     */
    public interface Listener {
        void onDeleteClick(ChartEntity item);
    }
}
