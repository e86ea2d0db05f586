/*
 * Backs a RecyclerView of profiles. The adapter owns its list, binds each ProfileEntity to a
 * ProfileSelectorItemViewHolder, and relays the holder's click and profile-selected events to the
 * Listener given at construction. The list changes only through addItem and removeItem, each of
 * which redraws the whole list.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.galvovex.adapter.holder.ProfileSelectorItemViewHolder;
import com.galvovex.entities.ProfileEntity;

import java.util.ArrayList;
import java.util.List;

public class ProfileSelectorListAdapter extends RecyclerView.Adapter<ProfileSelectorItemViewHolder>
{
    private Context context;
    /**
     * Receives the click and selection events that profileListener relays from the rows.
     */
    private Listener adapterListener;
    private List<ProfileEntity> mProfile = new ArrayList<>();
    private ProfileSelectorItemViewHolderListener profileListener;
    private boolean isHome;

    public ProfileSelectorListAdapter(Context context, Listener listener, boolean _isHome)
    {
        this.context = context;
        this.adapterListener = listener;
        this.mProfile = new ArrayList<>();
        // A single relay instance is shared by every view holder created in onCreateViewHolder.
        this.profileListener = new ProfileSelectorListAdapter.ProfileSelectorItemViewHolderListener();
        isHome = _isHome;
        // With stable ids on, RecyclerView keys each row by getItemId, which is the entity's
        // hashCode.
        setHasStableIds(true);
    }

    @Override
    public ProfileSelectorItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // getItemViewType keeps the default, which is 0 for every position, so case 0 is the only
        // path reached; any other type throws.
        switch (viewType)
        {
            case 0:
                return new ProfileSelectorItemViewHolder(parent, profileListener, isHome);
            default:
                break;
        }

        throw new RuntimeException("unknown viewType");
    }

    @Override
    public void onBindViewHolder(ProfileSelectorItemViewHolder viewHolder, final int position)
    {
        viewHolder.setModel(mProfile.get(position));
    }

    @Override
    public long getItemId(int position)
    {
        return mProfile.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return mProfile.size();
    }


    public void addItem(ProfileEntity item)
    {
        mProfile.add(item);
        notifyDataSetChanged();
    }

    /**
     * position must lie between 0 and the current size inclusive, or List.add throws
     * IndexOutOfBoundsException; later items shift up by one.
     */
    public void addItem(int position, ProfileEntity item)
    {
        mProfile.add(position, item);
        notifyDataSetChanged();
    }

    /**
     * notifyDataSetChanged rebinds every visible row rather than animating the single removal.
     */
    public void removeItem(int position)
    {
        mProfile.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position)
    {
        return super.getItemViewType(position);
    }

    ///////////////////////////////// ProfileSelector item viewholder listener
    private class ProfileSelectorItemViewHolderListener implements ProfileSelectorItemViewHolder.Listener
    {
        @Override
        public void onClick(ProfileEntity item)
        {
            adapterListener.onListItemClick(item);
        }

        @Override
        public void onSelectedProfile(ProfileEntity item) { adapterListener.onSelectedProfile(item); }
    }

    ///////////////////////////////// adapter interface
    public interface Listener {
        void onListItemClick(ProfileEntity item);

        void onSelectedProfile(ProfileEntity item);
    }
}
