/*
 * Keeps its own list of ChartEntity rows, which starts empty, for a RecyclerView.
 * ChartDetailDataViewHolder builds each row's view from the parent. Rows change only through
 * addItem and removeItem, and each call redraws the whole list. Delete taps from any holder go
 * through one shared inner listener to the Listener given at construction, and the row stays in
 * the list until the caller removes it.
 */
package com.galvovex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.galvovex.adapter.holder.ChartDetailDataViewHolder;
import com.galvovex.entities.ChartEntity;

import java.util.ArrayList;
import java.util.List;

public class ChartDetailDataAdapter extends RecyclerView.Adapter<ChartDetailDataViewHolder> {

    private Listener adapterListener;

    private ChartDetailDataViewHolderListener chartDetailListener;

    private List<ChartEntity> mChartDetail = new ArrayList<>();

    public ChartDetailDataAdapter(Listener adapterListener) {

        this.adapterListener = adapterListener;
        // The constructor resets the list, so every adapter starts with no rows.
        mChartDetail = new ArrayList<>();

        chartDetailListener = new ChartDetailDataViewHolderListener();

        // Stable ids come from each entity's hashCode, so entities with equal hash codes share an
        // id.
        setHasStableIds(true);
    }

    @Override
    public ChartDetailDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {

            case VIEW_NORMAL: {

                // The holder inflates its own layout from parent, so the adapter needs no Context.
                return new ChartDetailDataViewHolder(parent, chartDetailListener);
            }
        }

        // The default getItemViewType returns 0, so only VIEW_NORMAL reaches the switch.
        throw new RuntimeException("unknown viewType");
    }

    @Override
    public void onBindViewHolder(ChartDetailDataViewHolder holder, int position) {

        holder.setModel(mChartDetail.get(position));
    }

    @Override
    public long getItemId(int position) {

        return mChartDetail.get(position).hashCode();
    }

    @Override
    public int getItemCount() {

        return mChartDetail.size();
    }

    public void addItem(ChartEntity fStatus) {

        mChartDetail.add(fStatus);
        notifyDataSetChanged();
    }

    public void addItem(int position, ChartEntity fStatus) {

        // position must be between 0 and the current size inclusive, or List.add throws.
        mChartDetail.add(position, fStatus);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {

        mChartDetail.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        return super.getItemViewType(position);
    }

    private class ChartDetailDataViewHolderListener implements ChartDetailDataViewHolder.Listener {

        @Override
        public void onDeleteClick(ChartEntity entity) {

            // adapterListener is not null-checked, and a delete tap only reports the entity;
            // removal is left to the caller through removeItem.
            adapterListener.onDeleteClick(entity);
        }
    }

    private static final int VIEW_NORMAL = 0;

    public interface Listener {

        void onDeleteClick(ChartEntity entity);
    }
}
