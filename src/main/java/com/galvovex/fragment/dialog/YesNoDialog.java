/*
 * Shows a modal confirmation dialog with a title, a message and two buttons, and reports the
 * choice to a YesNoDialogListener before dismissing itself. Callers set the listener, texts and
 * optional button labels, which onCreateDialog reads once when it builds the views, so later
 * changes are not applied. Blank texts fall back to a default title, a "---" message, and the
 * yes/no string resources for the buttons.
 */
package com.galvovex.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.util.StringUtil;

public class YesNoDialog extends DialogFragment {
    private YesNoDialogListener listener;
    protected Dialog dialog;

    protected String title;
    protected String content;
    protected String yesTitle;
    protected String noTitle;

    protected LinearLayout separator;

    protected Button yesBtn;
    protected Button noBtn;
    protected TextView cancelBtn;
    protected TextView titleText;
    protected TextView contentText;

    /**
     * May stay null; every click handler checks it before calling back.
     */
    public void setListener(YesNoDialogListener listener){
        this.listener = listener;
    }

    /**
     * Read only in onCreateDialog, so it must be set before the dialog is shown; a blank title
     * becomes the alert string and blank content becomes "---".
     */
    public void setTitleandContent(String title, String content){
        this.title = title;
        this.content = content;
    }

    /**
     * Optional labels that replace the default yes/no strings only when non-blank after trimming;
     * both are passed through capitalizeString.
     */
    public void setButtonTitle(String yesTitle, String noTitle){
        this.yesTitle = yesTitle;
        this.noTitle = noTitle;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.deprected_dialog);

        // show dialog
        dialog.show();
        initViews();

        // Default labels are set first, so a blank custom label leaves them in place.
        yesBtn.setText(getResources().getString(R.string.yes));
        noBtn.setText(getResources().getString(R.string.no));

        yesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onYesClicked();
                }
                YesNoDialog.this.dismiss();
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNoClicked();
                }
                YesNoDialog.this.dismiss();
            }
        });


        // The close text is reported as a No, so each click produces exactly one of the two
        // callbacks.
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNoClicked();
                }
                YesNoDialog.this.dismiss();
            }
        });

        // The custom title goes through capitalizeFirstString, while the button labels below use
        // capitalizeString.
        if(!StringUtil.checkNullString(title).trim().isEmpty()){
            titleText.setText(StringUtil.capitalizeFirstString(title));
        } else {
            titleText.setText(getContext().getResources().getString(R.string.alert));
        }

        if(!StringUtil.checkNullString(content).trim().isEmpty()){
            contentText.setText(content);
        } else {
            contentText.setText("---");
        }

        if(!StringUtil.checkNullString(yesTitle).trim().isEmpty()){
            yesBtn.setText(StringUtil.capitalizeString(yesTitle));
        }

        if(!StringUtil.checkNullString(noTitle).trim().isEmpty()){
            noBtn.setText(StringUtil.capitalizeString(noTitle));
        }

        // Both are set visible here, so with this layout the dialog offers both buttons.
        separator.setVisibility(View.VISIBLE);
        noBtn.setVisibility(View.VISIBLE);

        return dialog;
    }

    /**
     * Looks views up in the dialog's content, so it must run after setContentView.
     */
    private void initViews() {
        yesBtn = (Button)dialog.findViewById(R.id.deprecated_btn_update);
        noBtn = (Button)dialog.findViewById(R.id.deprecated_btn_cancel);
        separator = (LinearLayout)dialog.findViewById(R.id.separator);
        cancelBtn = (TextView) dialog.findViewById(R.id.close_x_text);
        titleText = (TextView)dialog.findViewById(R.id.txt_title);
        contentText = (TextView)dialog.findViewById(R.id.alert_content_text);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * onNoClicked covers both the no button and the close text.
     */
    public interface YesNoDialogListener {
        void onYesClicked();
        void onNoClicked();
    }
}
