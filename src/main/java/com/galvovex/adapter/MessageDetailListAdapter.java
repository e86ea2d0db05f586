/*
 * Shows messages in a RecyclerView, each bound by a MessageDetailItemViewHolder, and relays the
 * holder's row actions to the Listener given at construction. Messages sit in an internal list
 * that changes only through addItem and removeItem, and each change triggers a full rebind.
 */
package com.galvovex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.galvovex.adapter.holder.MessageDetailItemViewHolder;
import com.galvovex.entities.MessageEntity;

import java.util.ArrayList;
import java.util.List;

public class MessageDetailListAdapter extends RecyclerView.Adapter<MessageDetailItemViewHolder> {
    private MessageDetailItemViewHolderListener messageListener;
    private List<MessageEntity> mMessage = new ArrayList<>();
    private Listener adapterListener;

    public MessageDetailListAdapter(final Listener listener) {
        this.adapterListener = listener;
        mMessage = new ArrayList<>();
        messageListener = new MessageDetailItemViewHolderListener();
        // Stable ids let RecyclerView track rows across full rebinds; getItemId below supplies
        // them.
        setHasStableIds(true);
    }

    @Override
    public MessageDetailItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view type 0 exists, which matches the default that getItemViewType returns from
        // super. Any other value throws.
        switch (viewType) {
            case 0:
                return new MessageDetailItemViewHolder(parent, messageListener);
            default:
                throw new RuntimeException("unknown viewType");
        }
    }

    @Override
    public void onBindViewHolder(final MessageDetailItemViewHolder holder, final int position) {
        holder.setModel(mMessage.get(position));
    }

    @Override
    public long getItemId(final int position) {
        // Stable ids must differ between rows, so the messages in the list need distinct hash
        // codes.
        return mMessage.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return mMessage.size();
    }

    public void addItem(MessageEntity MessageEntity) {
        mMessage.add(MessageEntity);
        notifyDataSetChanged();
    }

    /**
     * Inserting shifts later messages down by one. position must lie between 0 and the current
     * size, or List.add throws.
     */
    public void addItem(int position, MessageEntity MessageEntity) {
        mMessage.add(position, MessageEntity);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        mMessage.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * One instance is shared by every holder. Each callback forwards the message unchanged to the
     * adapter's Listener, which must be non-null before any row action fires. onReferClick maps to
     * onReferCLick.
     */
    private class MessageDetailItemViewHolderListener implements MessageDetailItemViewHolder.Listener {
        @Override
        public void onDeleteClick(MessageEntity data) {
            adapterListener.onDeleteClick(data);
        }

        @Override
        public void onViewClick(MessageEntity data) {
            adapterListener.onViewClick(data);
        }

        @Override
        public void onViewAttachment(MessageEntity data) {
            adapterListener.onViewAttachment(data);
        }

        @Override
        public void onViewPhoto(MessageEntity data) {
            adapterListener.onViewPhoto(data);
        }

        @Override
        public void onItemLongClick(MessageEntity data) {
            adapterListener.onItemLongClick(data);
        }

        @Override
        public void onItemClick(MessageEntity data) {
            adapterListener.onItemClick(data);
        }

        @Override
        public void onReferClick(MessageEntity data) {
            adapterListener.onReferCLick(data);
        }
    }

    public interface Listener {
        void onDeleteClick(MessageEntity data);

        void onViewClick(MessageEntity data);

        void onViewAttachment(MessageEntity data);

        void onViewPhoto(MessageEntity data);

        void onItemLongClick(MessageEntity data);

        void onItemClick(MessageEntity data);

        void onReferCLick(MessageEntity data);
    }
}
