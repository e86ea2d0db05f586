/*
 * Shows one doctor entry with a round avatar, full name, speciality and a connection-state icon,
 * and forwards two kinds of taps to a Listener. The constructor looks up the child views and wires
 * both click handlers once. onSetModel, run through setModel in the base holder, refills the views
 * for each bound DoctorEntity. The handlers call getModel at tap time, so they always pass
 * whichever doctor is bound at that moment.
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

public class DoctorItemViewHolder extends MyViewHolder<DoctorEntity> {

    ImageView _avatar, connectDoctor;
    LinearLayout _locationLayout;
    TextView  _locationName, _locationSpesialist;

    /**
     * The given view group goes straight to the base holder and becomes the item view, so it must
     * already contain the doctor item child views looked up below.
     */
    public DoctorItemViewHolder(ViewGroup scrollView, final Listener listener) {
        super(scrollView);
        _avatar = (ImageView) itemView.findViewById(R.id.doctor_item_avatar);
        _locationLayout = (LinearLayout) itemView.findViewById(R.id.location_item_layout);
        _locationName = (TextView) itemView.findViewById(R.id.location_item_name);
        _locationSpesialist = (TextView) itemView.findViewById(R.id.location_item_spesialis);
        connectDoctor = (ImageView)itemView.findViewById(R.id.connectDoctor);

        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(getModel());
            }
        });


        // The connect icon has its own handler, so a tap on it calls onConnectDoctor and does not
        // also fire the row's onClick.
        connectDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onConnectDoctor(getModel());
            }
        });
    }

    @Override
    public void onSetModel(DoctorEntity doctorEntity) {
        Glide.with(getContext())
                .load(doctorEntity.getAvatarUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.no_user)
                .error(R.drawable.no_user)
                .transform(new CircleTransform(getContext()))
                .into(_avatar);

        // Each name part passes through checkNullString before being joined with a single space.
        _locationName.setText(StringUtil.checkNullString(doctorEntity.getFirstName()) + " " + StringUtil.checkNullString(doctorEntity.getLastName()));
        _locationSpesialist.setText(StringUtil.checkNullString(doctorEntity.getSpecialist()));

        // The comparisons start from the literal and ignore case, so a null status matches no
        // branch. For a null or unknown status no branch runs, and the icon keeps whatever image
        // an earlier bind of this recycled row set.
        if("pending".equalsIgnoreCase(doctorEntity.getStatus_request())){
            connectDoctor.setImageResource(R.drawable.pending_connection);
        }else if("disconnected".equalsIgnoreCase(doctorEntity.getStatus_request())){
            connectDoctor.setImageResource(R.drawable.add_connection);
        }else if("connected".equalsIgnoreCase(doctorEntity.getStatus_request())){
            connectDoctor.setImageResource(R.drawable.connected);
        }
    }

    public interface Listener {
        void onClick(DoctorEntity doctorEntity);
        void onConnectDoctor(DoctorEntity doctorEntity);
    }
}
