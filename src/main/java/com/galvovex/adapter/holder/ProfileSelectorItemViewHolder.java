/*
 * Displays one profile in a profile picker with a round avatar, full name and a check mark that
 * shows only for the currently selected profile. The isHome flag is fixed at construction. When it
 * is set the row uses white text, a white placeholder and a white check mark; otherwise it uses
 * black text, a black placeholder and a purple check mark. Row taps and check-mark taps go to
 * separate Listener callbacks with the bound profile, read at tap time.
 */
package com.galvovex.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.R;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.view.CircleTransform;

public class ProfileSelectorItemViewHolder extends MyViewHolder<ProfileEntity> {

    ImageView _avatar, _profileSelected;
    TextView _profileName;
    /**
     * This is the parent view group's context, used only for text colors; the avatar loads through
     * the item view's context.
     */
    Context parentContext;
    boolean isHome;

    @Override
    public void onSetModel(ProfileEntity model) {
        // The theme is chosen again on every bind, so each recycled row takes the colors for its
        // isHome value.
        if(isHome) {
            Glide.with(getContext())
                    .load(model.getAvatarUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.icon_profile_white)
                    .error(R.drawable.icon_profile_white)
                    .transform(new CircleTransform(getContext()))
                    .into(_avatar);
            _profileName.setTextColor(parentContext.getResources().getColor(R.color.white));
            _profileSelected.setImageResource(R.drawable.ceklist_white);
        }else{
            Glide.with(getContext())
                    .load(model.getAvatarUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.icon_profile_black)
                    .error(R.drawable.icon_profile_black)
                    .transform(new CircleTransform(getContext()))
                    .into(_avatar);
            _profileName.setTextColor(parentContext.getResources().getColor(R.color.black));
            _profileSelected.setImageResource(R.drawable.ceklist_purple);
        }
        // The two name parts are joined with plain string concatenation, so a null part appears as
        // the text "null".
        _profileName.setText(model.getFirstName() + " " + model.getLastName());
        // Both branches set visibility, so a recycled row never keeps a check mark from another
        // profile.
        if(model.isCurrentSelectedProfile()){
            _profileSelected.setVisibility(View.VISIBLE);
        }else {
            _profileSelected.setVisibility(View.GONE);
        }
    }

    public interface Listener {
        void onClick(ProfileEntity doctorEntity);
        void onSelectedProfile(ProfileEntity profileEntity);
    }

    /**
     * The row is inflated with attachToRoot false. isHome and parentContext are stored before any
     * model is bound, because onSetModel reads both.
     */
    public ProfileSelectorItemViewHolder(ViewGroup scrollView, final Listener listener, boolean isHome) {
        super(LayoutInflater.from(scrollView.getContext()).inflate(R.layout.profile_selector_item_layout, scrollView, false));
        this.isHome = isHome;
        parentContext = scrollView.getContext();
        _avatar = (ImageView) itemView.findViewById(R.id.profile_avatar);
        _profileName = (TextView)  itemView.findViewById(R.id.profile_name);
        _profileSelected = (ImageView)  itemView.findViewById(R.id.profile_ceklist);

        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(getModel());
            }
        });

        // The check mark has its own handler, so a tap on it calls onSelectedProfile and does not
        // also fire the row's onClick.
        _profileSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelectedProfile(getModel());
            }
        });
    }
}
