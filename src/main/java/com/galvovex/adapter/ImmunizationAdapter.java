/*
 * Lays out an immunization table as a flat sequence of cells, row by row. A first row holds the
 * immunization names, and each dose row begins with the dose number and holds one check cell per
 * immunization. Each position is mapped to a row and column by arithmetic, both when choosing the
 * cell layout and when binding. Tapping a cell opens the form for an existing dose in the hosting
 * dashboard, or shows a dialog when that dose has no entry.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.application.APP;
import com.galvovex.fragment.healthbook.immunization.ImmunizationFormFragment;
import com.galvovex.model.ImmunizationDetail;

import java.util.List;

public class ImmunizationAdapter extends RecyclerView.Adapter<ImmunizationAdapter.ImmunizationViewHolder> {

    /**
     * One inner list per immunization, holding its recorded doses in dose order; each inner list
     * needs at least one entry because its first entry supplies the name.
     */
    private List<List<ImmunizationDetail>> list;
    /**
     * Scratch field reused by onBindViewHolder for the immunization being bound.
     */
    private List<ImmunizationDetail> details;
    private Context context;
    /**
     * Number of table rows including the name row, so dose rows run from 1 to indexGrid minus 1.
     */
    private int indexGrid;

    public ImmunizationAdapter(Context context, List<List<ImmunizationDetail>> list, int index) {
        this.context = context;
        this.list = list;
        indexGrid = index;
    }

    /**
     * Redraws with the current list, for when its contents were changed in place.
     */
    public void update() {
        notifyDataSetChanged();
    }

    public void update(List<List<ImmunizationDetail>> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    class ImmunizationViewHolder extends RecyclerView.ViewHolder {
        public TextView tvHeader;
        public ImageView ivContent;

        public ImmunizationViewHolder(View view) {
            super(view);
            tvHeader = (TextView) view.findViewById(R.id.tvHeader);
            ivContent = (ImageView) view.findViewById(R.id.ivContent);
        }
    }

    @Override
    public ImmunizationAdapter.ImmunizationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The first row holds the immunization names; each following row starts with a dose number column header.
        View view = null;
        // The list.size()+1 positions of the first row get the name-row layout.
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.immunization_row_header1, parent, false);
        } else if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.immunization_column_header, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.immunization_row_content, parent, false);
        }
        return new ImmunizationAdapter.ImmunizationViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Each row has one leading header column plus one per immunization. With 3 immunizations,
        // columns is 4, positions 0 to 3 form the name row, and 4, 8 and 12 start dose rows.
        int columns = list.size() + 1;
        if (position < columns) {
            return 0;
        } else if (position % columns == 0) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(final ImmunizationViewHolder holder, int position) {
        // Layouts follow the view type of each position, and the row, column and name index are
        // derived from the position, so cells may be created and bound in any order.
        int columns = list.size() + 1;
        // Example with 3 immunizations and position 9: dose row 9 / 4 = 2 and immunization index 9
        // % 4 - 1 = 0, so the dose looked up is index 1 of the first immunization's list.
        int indexListHeader = position - 1;
        int indexDetailContent = position / columns;
        int indexListContent = position % columns - 1;
        if (position == 0) {
            holder.tvHeader.setText("");
        } else if (position > 0 && position <= list.size()) {
            details = list.get(indexListHeader);
            holder.tvHeader.setText(details.get(0).getKey());
        } else if (position > 0 && position % columns == 0) {
            holder.tvHeader.setText(String.valueOf(indexDetailContent));
        } else if (position > 0) {
            details = list.get(indexListContent);
            boolean bIsInBound;
            // True when the immunization has a recorded entry for this dose row.
            if (details.size() > (indexDetailContent - 1)) {
                bIsInBound = true;
            } else {
                bIsInBound = false;
            }
            ImmunizationDetail immunization = new ImmunizationDetail()
                    .setImmunizationName(list.get(indexListContent).get(0).getKey());
            // The check mark appears only for an existing dose whose status is Close, compared
            // ignoring case; an existing dose with another status shows an empty cell but still
            // opens the form.
            if (bIsInBound && details.get(indexDetailContent - 1).getStatus().equalsIgnoreCase("Close")) {
                immunization = details.get(indexDetailContent - 1);
                holder.ivContent.setImageDrawable(context.getResources().getDrawable(R.drawable.check));
            } else {
                holder.ivContent.setImageDrawable(null);
            }

            final ImmunizationDetail finalDetail = bIsInBound ? details.get(indexDetailContent - 1) : immunization;
            // Count of recorded entries for this immunization, shown in the dialog when a tapped
            // dose has no entry.
            final String times = String.valueOf(details.size());
            final boolean isNotOutOfBound = bIsInBound;
            holder.ivContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    APP.logError("KLIK IMM");
                    // Existing doses open the form in the dashboard, so the context must be a
                    // DashboardActivity for the push to succeed.
                    if (isNotOutOfBound) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", finalDetail);
                        ImmunizationFormFragment fragment = new ImmunizationFormFragment();
                        fragment.setArguments(bundle);
                        ((DashboardActivity) context).pushFragmentDashboard(fragment);
                    } else {
                        String immName = finalDetail.getImmunizationName();
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setTitle(context.getResources().getString(R.string.immunization_form_alert_title))
                                .setMessage(String.format(context.getResources().getString(R.string.immunization_form_alert_content),
                                        immName,
                                        times))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert11 = alert.create();
                        alert11.show();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // indexGrid full rows of columns cells each.
        return (list.size() + 1) * indexGrid;
    }
}
