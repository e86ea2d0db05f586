/*
 * RecyclerView adapter that shows DoctorEntity rows from a list it owns, starting empty and
 * changed only through addItem and removeItem. Each add or remove refreshes the whole list. Every
 * row holder gets one shared inner listener, which passes row clicks and connect requests on to
 * the Listener given at construction. Item ids come from the entity's hashCode, and the
 * constructor turns on stable ids.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galvovex.R;
import com.galvovex.adapter.holder.DoctorItemViewHolder;
import com.galvovex.entities.DoctorEntity;

import java.util.ArrayList;
import java.util.List;

public class DoctorListAdapter extends RecyclerView.Adapter<DoctorItemViewHolder> {
    /**
     * Backing list for the rows; the constructor replaces this initial list with a new empty one,
     * so the adapter never wraps a caller's list.
     */
    private List<DoctorEntity> mLocation = new ArrayList<>();
    private Context context;
    private DoctorItemViewHolderListener locationListener;
    private Listener adapterListener;

    public DoctorListAdapter(Context context, Listener listener) {
        this.context = context;
        this.adapterListener = listener;
        this.mLocation = new ArrayList<>();
        this.locationListener = new DoctorItemViewHolderListener();
        // Stable ids rely on getItemId, which returns the entity hashCode, so two entities with
        // equal hash codes get the same id.
        setHasStableIds(true);
    }

    @Override
    public DoctorItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType defers to the RecyclerView default, which returns 0 for every position,
        // so only case 0 is reached; any other type throws.
        switch (viewType) {
            case 0:
                LayoutInflater inflater = LayoutInflater.from(context);
                ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.doctor_item_layout, parent, false);
                // Every holder receives the same locationListener instance, so click routing does
                // not depend on which holder was recycled.
                return new DoctorItemViewHolder(viewGroup, this.locationListener);
            default:
                throw new RuntimeException("unknown viewType");
        }
    }

    @Override
    public void onBindViewHolder(DoctorItemViewHolder holder, int position) {
        holder.setModel(mLocation.get(position));
    }

    @Override
    public long getItemId(int position) {
        // The id is the entity hashCode widened to long, so ids only stay stable while an entity's
        // hashCode does not change.
        return mLocation.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return mLocation.size();
    }

    public void addItem(DoctorEntity item) {
        mLocation.add(item);
        this.notifyDataSetChanged();
    }

    public void addItem(int pos, DoctorEntity item) {
        // pos must lie in 0..size, otherwise the list throws IndexOutOfBoundsException before any
        // refresh happens.
        mLocation.add(pos, item);
        this.notifyDataSetChanged();
    }

    public void removeItem(int pos) {
        // pos must be a valid index; the removed element shifts later rows down by one before the
        // full refresh.
        mLocation.remove(pos);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Forwards both holder events unchanged, so adapterListener must be non-null by the time any
     * row is tapped.
     */
    private class DoctorItemViewHolderListener implements DoctorItemViewHolder.Listener {
        @Override
        public void onClick(DoctorEntity lokasi) {
            adapterListener.onListItemClick(lokasi);
        }

        @Override
        public void onConnectDoctor(DoctorEntity doctorEntity) {
            adapterListener.onConnectDoctor(doctorEntity);
        }
    }

    public interface Listener {
        void onListItemClick(DoctorEntity doctorEntity);
        void onConnectDoctor(DoctorEntity doctorEntity);
    }
}
