/*
 * Backs a RecyclerView of programs. It inflates program_item_layout for each
 * ProgramItemViewHolder, binds ProgramEntity items from its own list, and forwards the holder's
 * item click and connect events to the Listener supplied at construction. Items are added and
 * removed through the methods here, and each one refreshes the whole view.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galvovex.R;
import com.galvovex.adapter.holder.ProgramItemViewHolder;
import com.galvovex.entities.ProgramEntity;

import java.util.ArrayList;
import java.util.List;

public class ProgramAdapter extends RecyclerView.Adapter<ProgramItemViewHolder>
{
    private Context context;
    private Listener adapterListener;
    /**
     * Holds the ProgramEntity items in display order; the constructor replaces this initial list
     * with another empty one.
     */
    private List<ProgramEntity> mLocation = new ArrayList<>();
    private ProgramItemViewHolderListener locationListener;


    public ProgramAdapter(Context context, Listener listener)
    {
        this.context = context;
        this.adapterListener = listener;

        this.mLocation = new ArrayList<>();
        this.locationListener = new ProgramItemViewHolderListener();
        // With stable ids on, RecyclerView keys each row by getItemId, which is the entity's
        // hashCode.
        setHasStableIds(true);
    }

    @Override
    public ProgramItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        switch (viewType)
        {
            case 0:
                // The row is inflated against parent for its layout params but not attached, since
                // RecyclerView adds the view itself; view type 0 is the only one getItemViewType
                // produces.
                return new ProgramItemViewHolder((ViewGroup) LayoutInflater.from(context).inflate(R.layout.program_item_layout, parent, false), locationListener);
            default:
                break;
        }

        throw new RuntimeException("unknown viewType");
    }

    @Override
    public void onBindViewHolder(ProgramItemViewHolder viewHolder, final int position)
    {
        viewHolder.setModel(mLocation.get(position));
    }

    @Override
    public long getItemId(int position)
    {
        return mLocation.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return mLocation.size();
    }


    public void addItem(ProgramEntity item)
    {
        mLocation.add(item);
        notifyDataSetChanged();
    }

    /**
     * Inserting shifts later items up one position; an index outside 0..size throws
     * IndexOutOfBoundsException.
     */
    public void addItem(int position, ProgramEntity item)
    {
        mLocation.add(position, item);
        notifyDataSetChanged();
    }

    public void removeItem(int position)
    {
        mLocation.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position)
    {
        return super.getItemViewType(position);
    }

    ///////////////////////////////// program item viewholder listener
    private class ProgramItemViewHolderListener implements ProgramItemViewHolder.Listener
    {
        /**
         * Relays holder events to adapterListener, so that listener must be non-null before any
         * row is tapped.
         */
        @Override
        public void onClick(ProgramEntity item)
        {
            adapterListener.onListItemClick(item);
        }

        @Override
        public void onConnectProgram(ProgramEntity item) { adapterListener.onConnectProgram(item); }
    }


    ///////////////////////////////// adapter interface
    public interface Listener {
        void onListItemClick(ProgramEntity item);

        void onConnectProgram(ProgramEntity item);
    }
}
