/*
 * Loads the doctors connected to a profile when the dialog is built and shows them in a list, or
 * an empty-state view when there are none. A tap on a row dismisses the dialog and passes that
 * row's entity and the dialog itself to the listener. The close control and an outside touch only
 * dismiss.
 */
package com.galvovex.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galvovex.R;
import com.galvovex.adapter.DoctorSelectorAdapter;
import com.galvovex.database.Doctor;
import com.galvovex.database.Speciality;
import com.galvovex.entities.DoctorEntity;
import com.galvovex.global.GlobalVar;

import java.util.List;

/**
 * Lists the doctors and clinics connected to a profile (the selected profile unless setProfileId
 * is called) and reports the one tapped.
 */
public class DoctorSelectorDialog extends DialogFragment {
    private DoctorSelectorListener listener;
    /**
     * Read when the fragment is constructed, so it holds the profile selected at that moment.
     * setProfileId must be called before onCreateDialog to take effect.
     */
    private int profileId = GlobalVar.getInstance().getSelectedProfile();
    protected Dialog dialog;

    public void init(DoctorSelectorListener listener) {
        this.listener = listener;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        // Unlike the other dialogs, a touch outside closes this one without reporting anything.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.doctor_selector_dialog_layout);

        // Loaded once per build. The click handler indexes this same list, so rows and positions
        // stay aligned.
        final List<DoctorEntity> doctors = new Doctor(getActivity()).getDoctorConnected(profileId);
        ListView list = (ListView) dialog.findViewById(R.id.doctor_selector_listview);
        list.setAdapter(new DoctorSelectorAdapter(getActivity(), doctors, new Speciality(getActivity())));
        // Exactly one of the list and the empty view is visible.
        list.setVisibility(doctors.isEmpty() ? View.GONE : View.VISIBLE);
        dialog.findViewById(R.id.doctor_selector_empty).setVisibility(doctors.isEmpty() ? View.VISIBLE : View.GONE);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is optional; a tap with no listener only closes the dialog.
                dismiss();
                if (listener != null) {
                    listener.onClick(DoctorSelectorDialog.this, doctors.get(position));
                }
            }
        });

        dialog.findViewById(R.id.doctor_selector_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }

    public interface DoctorSelectorListener {
        void onClick(DoctorSelectorDialog dialog, DoctorEntity doctor);
    }
}
