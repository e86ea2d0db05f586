/*
 * Binds a DoctorEntity to a clinic list row: circular avatar, full name, work address, city and a
 * connection-status icon. The constructor wires two actions: a row click for onClick and a tap on
 * the icon for onConnectClinic. Both pass the entity bound at tap time. onSetModel picks the icon
 * from the request status string.
 */
package com.galvovex.adapter.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.R;
import com.galvovex.entities.DoctorEntity;
import com.galvovex.util.StringUtil;
import com.galvovex.view.CircleTransform;

public class ClinicItemViewHolder extends MyViewHolder<DoctorEntity> {
    ImageView _avatar = (ImageView) itemView.findViewById(R.id.clinic_item_avatar);
    LinearLayout _locationLayout = (LinearLayout) itemView.findViewById(R.id.location_item_layout);
    TextView _locationName = (TextView) itemView.findViewById(R.id.location_item_name);
    TextView _locationAddress = (TextView) itemView.findViewById(R.id.location_item_address);
    TextView _locationCity = (TextView) itemView.findViewById(R.id.location_item_city);
    ImageView _clinicConnect = (ImageView) itemView.findViewById(R.id.connectClinic);


    public ClinicItemViewHolder(ViewGroup parent, final Listener listener) {
        super(parent);
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(getModel());
            }
        });

        // The connect icon has its own click listener, so tapping it is handled here and does not
        // also raise the row's onClick.
        _clinicConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onConnectClinic(getModel());
            }
        });
    }

    @Override
    public void onSetModel(DoctorEntity item) {

        // Glide loads the avatar asynchronously with disk caching and crops it through
        // CircleTransform. It uses no_user as both the placeholder and the error image.
        Glide.with(getContext())
                .load(item.getAvatarUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.no_user)
                .error(R.drawable.no_user)
                .transform(new CircleTransform(getContext()))
                .into(_avatar);

        // First and last name each pass through StringUtil.checkNullString and are joined with a
        // single space.
        _locationName.setText(StringUtil.checkNullString(item.getFirstName()) + " " + StringUtil.checkNullString(item.getLastName()));

        _locationAddress.setText(StringUtil.checkNullString(item.getWork_address()));
        _locationCity.setText(StringUtil.checkNullString(item.getCity()));

        // The address row collapses when the address is null or empty. The city row is not hidden
        // in any case.
        if (item.getWork_address() != null && item.getWork_address().length() > 0)
            _locationAddress.setVisibility(View.VISIBLE);
        else
            _locationAddress.setVisibility(View.GONE);

        // Matching ignores case and is null-safe because the literal is the receiver. A status
        // other than the three, including null, leaves the icon from the previous bind or the
        // layout default.
        if ("pending".equalsIgnoreCase(item.getStatus_request()))
            _clinicConnect.setImageResource(R.drawable.pending_connection);
        else if ("disconnected".equalsIgnoreCase(item.getStatus_request()))
            _clinicConnect.setImageResource(R.drawable.add_connection);
        else if ("connected".equalsIgnoreCase(item.getStatus_request()))
            _clinicConnect.setImageResource(R.drawable.connected);
    }

    public interface Listener {
        void onClick(DoctorEntity item);

        void onConnectClinic(DoctorEntity item);

    }
}
