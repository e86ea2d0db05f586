/*
 * Shows a program's name in one row and reports a tap on the row to the listener's onClick with
 * the bound ProgramEntity.
 */
package com.galvovex.adapter.holder;

import android.view.View;
import android.view.ViewGroup;

import com.galvovex.R;
import com.galvovex.entities.ProgramEntity;
import com.galvovex.view.TextViewSemiBold;

public class ProgramItemViewHolder extends MyViewHolder<ProgramEntity> {

    TextViewSemiBold _name_program;

    public ProgramItemViewHolder(ViewGroup scrollView, final Listener listener) {
        // The given view group becomes the item view directly, so it must already contain the
        // name_program text view.
        super(scrollView);
        _name_program = (TextViewSemiBold) itemView.findViewById(R.id.name_program);

        // The handler reads the model when the tap happens, so it passes whichever program is
        // bound at that time.
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(getModel());
            }
        });
    }

    @Override
    public void onSetModel(ProgramEntity programEntity) {
        _name_program.setText(programEntity.getName());
    }

    public interface Listener {
        void onClick(ProgramEntity programEntity);
        void onConnectProgram(ProgramEntity programEntity);
    }
}
