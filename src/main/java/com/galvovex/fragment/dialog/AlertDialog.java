/*
 * Shows a message with one button in the shared deprecated-dialog layout, with its cancel button
 * and separator hidden. The setters only store values, and onCreateDialog reads them when the
 * dialog is built, so the setters must be called before the dialog is shown. A blank title or
 * button label is replaced by a string resource. The listener is optional.
 */
package com.galvovex.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.util.StringUtil;

/**
 * A message with one button. Title, content and button label are read in onCreateDialog, so set
 * them before showing. The button and the close control both report onDismmisClick.
 */
public class AlertDialog extends DialogFragment {
    private AlertDialogListener listener;
    protected Dialog dialog;

    protected String title;
    protected String content;
    protected String buttonTitle;
    /**
     * Defaults to true, so the content is capitalized unless setCapital(false) is called.
     */
    protected boolean capital = true;

    public void setListener(AlertDialogListener listener) {
        this.listener = listener;
    }

    public void setTitleandContent(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
    }

    /**
     * With false the content is shown exactly as given instead of with its first letter capitalized.
     */
    public void setCapital(boolean capital) {
        this.capital = capital;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        // requestFeature must run before setContentView, or the window rejects it.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.deprected_dialog);

        Button okBtn = (Button) dialog.findViewById(R.id.deprecated_btn_update);
        TextView titleText = (TextView) dialog.findViewById(R.id.txt_title);
        TextView contentText = (TextView) dialog.findViewById(R.id.alert_content_text);
        // The layout is shared with DeprectedDialog, which shows both buttons. Here only the
        // update button remains, and it serves as OK.
        dialog.findViewById(R.id.deprecated_btn_cancel).setVisibility(View.GONE);
        dialog.findViewById(R.id.separator).setVisibility(View.GONE);

        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified before dismiss(); a missing listener only closes the
                // dialog.
                if (listener != null) {
                    listener.onDismmisClick();
                }
                dismiss();
            }
        };
        okBtn.setOnClickListener(close);
        dialog.findViewById(R.id.close_x_text).setOnClickListener(close);

        // A null or whitespace-only title falls back to the alert string; any other title is
        // capitalized.
        titleText.setText(StringUtil.checkNullString(title).trim().isEmpty()
                ? getResources().getString(R.string.alert) : StringUtil.capitalizeFirstString(title));
        // Content is not checked for blank, unlike the title and button label.
        contentText.setText(capital ? StringUtil.capitalizeFirstString(content) : content);
        // A null or whitespace-only label falls back to the ok string.
        okBtn.setText(StringUtil.checkNullString(buttonTitle).trim().isEmpty()
                ? getResources().getString(R.string.ok) : buttonTitle);

        return dialog;
    }

    public interface AlertDialogListener {
        void onDismmisClick();
    }
}
