/*
 * Presents DoctorEntity items as clinic rows in a RecyclerView, one inflated item layout each. The
 * list changes through addItem and removeItem, which refresh the whole view. Holders report two
 * actions, a row click and a connect request, through a shared inner listener. That listener
 * relays both actions to the Listener passed in at construction.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galvovex.R;
import com.galvovex.adapter.holder.ClinicItemViewHolder;
import com.galvovex.entities.DoctorEntity;

import java.util.ArrayList;
import java.util.List;

public class ClinicListAdapter  extends RecyclerView.Adapter<ClinicItemViewHolder>{
    private Context context;
    /**
     * Doctor entities in display order, indexed directly by adapter position.
     */
    private List<DoctorEntity> mLocation = new ArrayList<>();
    private Listener adapterListener;
    private ClinicItemViewHolderListener locationListener;

    /**
     * Both listener methods are called without a null check, so a null listener makes either
     * action fail. Stable ids are enabled before data arrives.
     */
    public ClinicListAdapter(Context context, Listener listener){
        this.context = context;
        this.adapterListener = listener;
        this.mLocation = new ArrayList<>();
        this.locationListener = new ClinicItemViewHolderListener();
        setHasStableIds(true);
    }

    @Override
    public ClinicItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view type 0 exists, because getItemViewType keeps RecyclerView's default of 0.
        switch (viewType){
            case 0: {
                ViewGroup tempView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.location_item_layout, parent, false);
                ClinicItemViewHolder h = new ClinicItemViewHolder(tempView, locationListener);
                return h;
            }

            default:
                throw new RuntimeException("unknown viewType");
        }
    }

    @Override
    public void onBindViewHolder(ClinicItemViewHolder holder, int position) {

            DoctorEntity entity = mLocation.get(position);

            holder.setModel(entity);

    }

    @Override
    public long getItemId(int position) {
        // The stable id comes from DoctorEntity.hashCode. Equal entities therefore share an id.
        return mLocation.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return mLocation.size();
    }

    public void addItem(DoctorEntity entity) {
        mLocation.add(entity);
        notifyDataSetChanged();
    }

    /**
     * The index is valid from 0 to size. Each insert redraws every row instead of announcing one
     * insertion.
     */
    public void addItem(int index, DoctorEntity entity){
        mLocation.add(index, entity);
        notifyDataSetChanged();
    }

    /**
     * The index is valid from 0 to size-1, otherwise the list throws.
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
     * Receives both holder actions and passes the same entity on: onClick maps to onListItemClick,
     * and onConnectClinic maps to onConnectClinic.
     */
    private class ClinicItemViewHolderListener implements ClinicItemViewHolder.Listener{

        @Override
        public void onClick(DoctorEntity entity){
            adapterListener.onListItemClick(entity);
        }
        @Override
        public void onConnectClinic(DoctorEntity entity){ adapterListener.onConnectClinic(entity);}

    }

    public interface Listener {
        void onListItemClick(DoctorEntity entity);
        void onConnectClinic(DoctorEntity entity);
    }
}
