/*
 * Backs a RecyclerView of reminders. It keeps its own list of ReminderModel items, binds each one
 * to a ReminderItemViewHolder, and passes the holder's edit and delete taps to the Listener given
 * at construction. A delete tap only calls onDeleteClick. The list itself changes only through
 * addItem and removeItem.
 */
package com.galvovex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.galvovex.adapter.holder.ReminderItemViewHolder;
import com.galvovex.model.ReminderModel;

import java.util.ArrayList;
import java.util.List;

public class ReminderListAdapter extends RecyclerView.Adapter<ReminderItemViewHolder>
{
    private Listener adapterListener;
    private List<ReminderModel> mReminder = new ArrayList<>();
    private ReminderItemViewHolderListener reminderListener;

    public ReminderListAdapter(Listener listener)
    {
        this.adapterListener = listener;
        this.mReminder = new ArrayList<>();
        this.reminderListener = new ReminderItemViewHolderListener();
        // With stable ids on, each row is keyed by getItemId, which is the model's hashCode.
        setHasStableIds(true);
    }

    @Override
    public ReminderItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        switch (viewType)
        {
            case 0:
                // Only view type 0 reaches here, since getItemViewType keeps the RecyclerView
                // default of 0.
                return new ReminderItemViewHolder(parent, reminderListener);
            default:
                break;
        }

        throw new RuntimeException("unknown viewType");
    }

    @Override
    public void onBindViewHolder(ReminderItemViewHolder viewHolder, final int position)
    {
        viewHolder.setModel(mReminder.get(position));
    }

    @Override
    public long getItemId(int position)
    {
        return mReminder.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return mReminder.size();
    }


    public void addItem(ReminderModel item)
    {
        mReminder.add(item);
        notifyDataSetChanged();
    }

    public void addItem(int position, ReminderModel item)
    {
        // position must be between 0 and the current size inclusive, or List.add throws
        // IndexOutOfBoundsException.
        mReminder.add(position, item);
        notifyDataSetChanged();
    }

    /**
     * Removes by index; an index outside 0..size-1 throws IndexOutOfBoundsException, otherwise
     * every visible row is rebound.
     */
    public void removeItem(int position)
    {
        mReminder.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position)
    {
        return super.getItemViewType(position);
    }

    ///////////////////////////////// reminder item viewholder listener
    private class ReminderItemViewHolderListener implements ReminderItemViewHolder.Listener
    {
        /**
         * Forwards to adapterListener, which must be non-null by the time a row is tapped.
         */
        @Override
        public void onEditClick(ReminderModel item)
        {
            adapterListener.onEditClick(item);
        }

        @Override
        public void onDeleteClick(ReminderModel item) { adapterListener.onDeleteClick(item); }
    }

    ///////////////////////////////// adapter interface
    public interface Listener
    {
        void onEditClick(ReminderModel item);

        void onDeleteClick(ReminderModel item);
    }
}
