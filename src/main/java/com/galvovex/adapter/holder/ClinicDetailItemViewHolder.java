/*
 * Binds a clinic service name to a list row. Row clicks are reported, with the bound service
 * entity, to the Listener passed to the constructor.
 */
package com.galvovex.adapter.holder;

import android.view.View;
import android.view.ViewGroup;

import com.galvovex.R;
import com.galvovex.entities.ClinicServicesEntity;
import com.galvovex.view.TextViewSemiBold;

public class ClinicDetailItemViewHolder extends MyViewHolder<ClinicServicesEntity> {
    TextViewSemiBold _service_name = (TextViewSemiBold) itemView.findViewById(R.id.service_name);

    public ClinicDetailItemViewHolder(ViewGroup parent, final Listener listener) {
        super(parent);
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(getModel());
            }
        });
    }

    @Override
    public void onSetModel(ClinicServicesEntity item) {
        // String.valueOf turns a null name into the text "null" rather than throwing.
        _service_name.setText(String.valueOf(item.getName()));
    }

    public interface Listener {
        void onClick(ClinicServicesEntity item);
    }
}
