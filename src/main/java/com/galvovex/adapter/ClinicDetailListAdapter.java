/*
 * Lists ClinicServicesEntity items in a RecyclerView, inflating one detail layout per item. Items
 * reach the list only through addItem and removeItem, each followed by a full refresh. A single
 * private listener instance goes into every holder and relays the clicked service to the outer
 * Listener.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galvovex.R;
import com.galvovex.adapter.holder.ClinicDetailItemViewHolder;
import com.galvovex.entities.ClinicServicesEntity;

import java.util.ArrayList;
import java.util.List;

public class ClinicDetailListAdapter extends RecyclerView.Adapter<ClinicDetailItemViewHolder>{
    private Context context;
    /**
     * Position-ordered services: onBindViewHolder reads index position directly, with no header
     * offset.
     */
    private List<ClinicServicesEntity> mLocation = new ArrayList<>();
    private Listener adapterListener;
    private ClinicDetailItemViewHolderListener locationListener;

    /**
     * The listener is invoked unguarded from item clicks, so passing null makes the first click
     * fail. setHasStableIds must run before the adapter is attached, which the constructor
     * guarantees.
     */
    public ClinicDetailListAdapter(Context context, Listener listener){
        this.context = context;
        this.adapterListener = listener;
        this.mLocation = new ArrayList<>();
        this.locationListener = new ClinicDetailItemViewHolderListener();

        setHasStableIds(true);
    }

    @Override
    public ClinicDetailItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The default getItemViewType returns 0, so the RuntimeException branch is only reached if
        // that method starts returning other types.
        switch (viewType){
            case 0: {
                ViewGroup tempView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.location_detail_layout, parent, false);
                ClinicDetailItemViewHolder h = new ClinicDetailItemViewHolder(tempView, locationListener);
                return h;
            }

            default:
                throw new RuntimeException("unknown viewType");
        }
    }

    @Override
    public void onBindViewHolder(ClinicDetailItemViewHolder holder, int position) {

            ClinicServicesEntity entity = mLocation.get(position);

            holder.setModel(entity);

    }

    @Override
    public long getItemId(int position) {
        // The id is derived from hashCode, so equal services give the same stable id.
        return mLocation.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return mLocation.size();
    }

    public void addItem(ClinicServicesEntity entity) {
        mLocation.add(entity);
        notifyDataSetChanged();
    }

    /**
     * A valid index runs from 0 to size inclusive; anything outside it throws
     * IndexOutOfBoundsException from the list.
     */
    public void addItem(int index, ClinicServicesEntity entity){
        mLocation.add(index, entity);
        notifyDataSetChanged();
    }

    /**
     * The index must name an existing item (0 to size-1). notifyDataSetChanged rebinds every
     * visible row.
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
     * Bridges holder clicks to adapterListener without changing the entity.
     */
    private class ClinicDetailItemViewHolderListener implements ClinicDetailItemViewHolder.Listener{

        @Override
        public void onClick(ClinicServicesEntity entity){
            adapterListener.onListItemClick(entity);
        }
    }

    public interface Listener {
        void onListItemClick(ClinicServicesEntity entity);
    }
}
