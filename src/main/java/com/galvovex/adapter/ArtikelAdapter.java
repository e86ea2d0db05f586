/*
 * Holds its own list of ArtikelEntity items, which starts empty, and binds each one to an
 * ArtikelItemViewHolder. Rows are added or removed only through addItem and removeItem, and each
 * call redraws the whole list. A single inner listener, shared by every holder, forwards row
 * clicks and connect requests to the Listener given at construction. Only one view type exists;
 * any other throws.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galvovex.R;
import com.galvovex.adapter.holder.ArtikelItemViewHolder;
import com.galvovex.entities.ArtikelEntity;

import java.util.ArrayList;
import java.util.List;

public class ArtikelAdapter extends RecyclerView.Adapter<ArtikelItemViewHolder> {

    private Listener adapterListener;

    private Context context;
    private ArtikelItemViewHolderListener locationListener;

    private List<ArtikelEntity> mLocation = new ArrayList<>();

    public ArtikelAdapter(Context context,
                          Listener adapterListener) {

        this.context = context;
        this.adapterListener = adapterListener;
        // The constructor resets the list, so every adapter starts with no items.
        mLocation = new ArrayList<>();

        // One listener instance serves all holders and carries no per-row state; the entity
        // arrives with each event.
        locationListener = new ArtikelItemViewHolderListener();

        // Stable ids come from each entity's hashCode in getItemId, so two items with equal hash
        // codes get the same id.
        setHasStableIds(true);
    }

    @Override
    public ArtikelItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {

            case VIEW_NORMAL: {

                ViewGroup listingCard = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.artikel_item_layout, parent, false);
                return new ArtikelItemViewHolder(listingCard, locationListener);
            }
        }

        // getItemViewType returns the default 0, so only VIEW_NORMAL is ever requested; any other
        // value ends here.
        throw new RuntimeException("unknown viewType");
    }

    @Override
    public void onBindViewHolder(ArtikelItemViewHolder holder, int position) {

        holder.setModel(mLocation.get(position));
    }

    @Override
    public long getItemId(int position) {

        return mLocation.get(position).hashCode();
    }

    @Override
    public int getItemCount() {

        return mLocation.size();
    }

    public void addItem(ArtikelEntity fStatus) {

        mLocation.add(fStatus);
        notifyDataSetChanged();
    }

    public void addItem(int position, ArtikelEntity fStatus) {

        // position must lie between 0 and the current size inclusive, or List.add throws
        // IndexOutOfBoundsException.
        mLocation.add(position, fStatus);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {

        // Removes by index, not by entity, so the index must be valid.
        mLocation.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        return super.getItemViewType(position);
    }

    private class ArtikelItemViewHolderListener implements ArtikelItemViewHolder.Listener {

        @Override
        public void onClick(ArtikelEntity fellowEntity) {

            // adapterListener is not checked for null, so an adapter built with a null Listener
            // throws on the first click.
            adapterListener.onListItemClick(fellowEntity);
        }

        @Override
        public void onConnectArtikel(ArtikelEntity entity) {

            adapterListener.onConnectArtikel(entity);
        }
    }

    private static final int VIEW_NORMAL = 0;

    public interface Listener {

        void onListItemClick(ArtikelEntity fellowEntity);
        void onConnectArtikel(ArtikelEntity entity);
    }
}
