/*
 * Shows a share chooser with four choices: a provider, PDF, email and cancel. Callers set it up
 * through setListener, setProfileId and setContents before it is shown. onCreateDialog then builds
 * the window, looks up the views and wires each button to dismiss this dialog before reporting the
 * choice to the listener. The provider button opens a DoctorSelectorDialog, passing on the stored
 * profile id if one was set, and forwards the picked DoctorEntity. When APP.isAccessCode is true,
 * that button is hidden instead. setListener resets the profile to -1, so setProfileId must come
 * after it.
 */
package com.galvovex.fragment.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.entities.DoctorEntity;
import com.galvovex.util.StringUtil;

public class ShareSelectionDialog extends DialogFragment {
    private ShareSelectionDialogListener listener;
    /**
     * -1 means no profile was chosen; only values of 0 or more are passed to the doctor selector.
     */
    private int selectedProfile;
    /**
     * Optional title text; when it gives no non-empty text, the layout's own title stays.
     */
    private String contents;

    protected Dialog dialog;
    protected TextView cancelButton;
    protected TextView titleText;
    protected LinearLayout doctorBtn;
    protected LinearLayout pdfBtn;
    protected LinearLayout emailBtn;


    public void setListener(ShareSelectionDialogListener l) {
        listener = l;
        // Any setProfileId call made before this one is discarded here.
        selectedProfile = -1;
    }

    public void setProfileId(int id) {
        selectedProfile = id;
    }

    public void setContents(String txts) {
        contents = txts;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);

        // requestFeature has to run before setContentView, or the window refuses it.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the layout's own drawing visible behind
        // the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.setContentView(R.layout.share_via_dialog);
        dialog.show();

        // Views are looked up only after setContentView, because initViews reads them from the
        // dialog's content.
        initViews();

        // In access-code mode there is no provider choice at all, so the button gets no click
        // handler.
        if (APP.isAccessCode(getContext())) {
            doctorBtn.setVisibility(View.GONE);
        } else {
            doctorBtn.setVisibility(View.VISIBLE);
            doctorBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoctorSelectorDialog dialog = new DoctorSelectorDialog();
                    dialog.init(new DoctorSelectorDialog.DoctorSelectorListener() {
                        @Override
                        public void onClick(DoctorSelectorDialog dialog, DoctorEntity doctorEntity) {
                            // An unqualified dismiss() resolves to this share dialog, so the share
                            // dialog closes once a doctor is picked in the selector.
                            dismiss();
                            if (listener != null) {
                                listener.onProviderClick(doctorEntity);
                            }
                        }
                    });

                    // A profile id of -1 is not forwarded, so the selector falls back to its own
                    // default profile.
                    if (selectedProfile >= 0) {
                        dialog.setProfileId(selectedProfile);
                    }

                    dialog.show(getActivity().getSupportFragmentManager(), null);
                }
            });
        }

        // The title is replaced only when checkNullString(contents) yields non-empty text.
        if (!StringUtil.checkNullString(contents).isEmpty()) {
            titleText.setText(contents);
        }

        // Each handler dismisses first and then notifies, so a null listener still just closes the
        // dialog.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancelClick();
                }
            }
        });

        pdfBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onPDFClick();
                }
            }
        });

        emailBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onEmailClick();
                }
            }
        });


        return dialog;
    }

    private void initViews() {

        cancelButton = (TextView) dialog.findViewById(R.id.share_cancel);
        titleText = (TextView) dialog.findViewById(R.id.txt_contents);
        emailBtn = (LinearLayout) dialog.findViewById(R.id.share_mail_layout);
        pdfBtn = (LinearLayout) dialog.findViewById(R.id.share_pdf_layout);
        doctorBtn = (LinearLayout) dialog.findViewById(R.id.share_doctor_layout);
    }

    /**
     * Every callback runs after the dialog has been dismissed; onProviderClick receives the whole
     * DoctorEntity chosen in the selector.
     */
    public interface ShareSelectionDialogListener {
        void onProviderClick(DoctorEntity providerID);

        void onPDFClick();

        void onEmailClick();

        void onCancelClick();
    }

}
