/*
 * Builds the update prompt from the title, content and forced flag given to setTitleandContent.
 * When forced, setCancelable(false) stops the back key from closing the dialog, so only the update
 * button, cancel button or close control can close it. Every cancel path reports onCancelClick
 * once: the button clicks do it themselves, and the back key does it through onCancel.
 */
package com.galvovex.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galvovex.R;

/**
 * Tells the user the app version is out of date and offers the store (update) or cancel. The close
 * control and, unless forced, the back key count as cancel; a forced dialog ignores the back key.
 */
public class DeprectedDialog extends DialogFragment {
    private DeprectedAlertDialogListener listener;
    protected Dialog dialog;

    protected String title;
    protected String content;
    protected boolean forced;

    public void setListener(DeprectedAlertDialogListener listener) {
        this.listener = listener;
    }

    public void setTitleandContent(String title, String content, boolean forced) {
        this.title = title;
        this.content = content;
        this.forced = forced;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setCancelable must be set here rather than in the setter, because the dialog is rebuilt
        // in this method.
        setCancelable(!forced);
        dialog = new Dialog(getActivity());
        // An outside touch never closes the dialog, even when it is not forced.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.deprected_dialog);

        Button updateBtn = (Button) dialog.findViewById(R.id.deprecated_btn_update);
        Button cancelBtn = (Button) dialog.findViewById(R.id.deprecated_btn_cancel);
        ((TextView) dialog.findViewById(R.id.txt_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.alert_content_text)).setText(content);
        updateBtn.setText(getResources().getString(R.string.update));
        cancelBtn.setText(getResources().getString(R.string.cancel));

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reports, so the listener runs after the dialog is closing.
                dismiss();
                if (listener != null) {
                    listener.onUpdateClick();
                }
            }
        });

        // One listener is shared by the cancel button and the close control, so both behave the
        // same way.
        View.OnClickListener cancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancelClick();
                }
            }
        };
        cancelBtn.setOnClickListener(cancel);
        dialog.findViewById(R.id.close_x_text).setOnClickListener(cancel);

        return dialog;
    }

    /**
     * Runs only when the dialog is cancelled, for example by the back key. dismiss() from the
     * buttons does not reach this method, so onCancelClick is not reported twice.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancelClick();
        }
    }

    public interface DeprectedAlertDialogListener {
        void onUpdateClick();
        void onCancelClick();
    }
}
