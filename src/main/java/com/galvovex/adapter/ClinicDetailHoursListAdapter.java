/*
 * Shows a list of ClinicScheduleEntity rows in a RecyclerView, one inflated hours layout per row.
 * Callers fill the list with addItem and removeItem, and each call rebinds the whole list.
 * RecyclerView then creates holders and binds each position's entity. One inner listener is shared
 * by every holder and passes item clicks on to the Listener given at construction.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galvovex.R;
import com.galvovex.adapter.holder.ClinicDetailHoursItemViewHolder;
import com.galvovex.entities.ClinicScheduleEntity;

import java.util.ArrayList;
import java.util.List;

public class ClinicDetailHoursListAdapter extends RecyclerView.Adapter<ClinicDetailHoursItemViewHolder>{
    private Context context;
    /**
     * Backing list in display order: position n binds mLocation.get(n).
     */
    private List<ClinicScheduleEntity> mLocation = new ArrayList<>();
    private Listener adapterListener;
    private ClinicDetailHoursItemViewHolderListener locationListener;

    /**
     * The listener is called on every click without a null check, so it has to be non-null for
     * clicks to work. Stable ids are switched on before any item exists.
     */
    public ClinicDetailHoursListAdapter(Context context, Listener listener){
        this.context = context;
        this.adapterListener = listener;
        this.mLocation = new ArrayList<>();
        this.locationListener = new ClinicDetailHoursItemViewHolderListener();
        setHasStableIds(true);
    }

    @Override
    public ClinicDetailHoursItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 0 is built. getItemViewType defers to the RecyclerView default, which returns
        // 0 for every position.
        switch (viewType){
            case 0: {
                ViewGroup tempView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.location_detailhours_layout, parent, false);
                ClinicDetailHoursItemViewHolder h = new ClinicDetailHoursItemViewHolder(tempView, locationListener);
                return h;
            }

            default:
                throw new RuntimeException("unknown viewType");
        }
    }

    @Override
    public void onBindViewHolder(ClinicDetailHoursItemViewHolder holder, int position) {

            ClinicScheduleEntity entity = mLocation.get(position);

            holder.setModel(entity);

    }

    @Override
    public long getItemId(int position) {
        // The stable id is the entity's hashCode, so it follows whatever fields that hash uses.
        // RecyclerView uses it to match rows across notifyDataSetChanged.
        return mLocation.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return mLocation.size();
    }

    public void addItem(ClinicScheduleEntity entity) {
        mLocation.add(entity);
        notifyDataSetChanged();
    }

    /**
     * The index must be between 0 and size, or List.add throws IndexOutOfBoundsException.
     */
    public void addItem(int index, ClinicScheduleEntity entity){
        mLocation.add(index, entity);
        notifyDataSetChanged();
    }

    /**
     * The index must be between 0 and size-1. The whole list is redrawn rather than a single
     * removal being announced.
     */
    public void removeItem(int index) {
        mLocation.remove(index);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        return super.getItemViewType(position);
    }

    /**
     * Click sink shared by all holders. It hands the clicked entity straight to adapterListener.
     */
    private class ClinicDetailHoursItemViewHolderListener implements ClinicDetailHoursItemViewHolder.Listener{

        @Override
        public void onClick(ClinicScheduleEntity entity){
            adapterListener.onListItemClick(entity);
        }
    }

    public interface Listener {
        void onListItemClick(ClinicScheduleEntity entity);
    }
}
