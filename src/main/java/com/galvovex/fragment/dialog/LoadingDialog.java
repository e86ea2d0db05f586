/*
 * Builds either a spinner dialog or a message with buttons, depending on the fragment's arguments.
 * The views are looked up once per build into fields, which hideProgressBar and setContent then
 * change while the dialog is showing. Each button reports to the optional listener and then
 * dismisses. The close control only dismisses.
 */
package com.galvovex.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.R;

/**
 * A spinner dialog, or a message with up to two buttons, configured through its arguments:
 * DIALOG_TITLE, DIALOG_CONTENT, LEFT_BUTTON, RIGHT_BUTTON (labels; a missing label hides the button),
 * LOADING_ICON (spinner, default true) and CLOSE_BTN (close control, default false).
 */
public class LoadingDialog extends DialogFragment {
    private LoadingDialogListener listener;
    protected Dialog dialog;

    protected TextView titleText;
    protected TextView contentText;
    protected ProgressBar progressBar;
    protected View buttonLayout;
    protected Button leftBtn;
    protected Button rightBtn;
    protected TextView closeBtn;

    public void setListener(LoadingDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.loading_dialog);
        // This must follow setContentView, because findViewById searches the content that was just
        // set.
        initViews();

        // With no arguments, the result is a spinner with the please-wait text, and no title,
        // buttons or close control.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String title = args.getString("DIALOG_TITLE");
        String left = args.getString("LEFT_BUTTON");
        String right = args.getString("RIGHT_BUTTON");

        // A missing title hides the view instead of showing it empty.
        titleText.setVisibility(title == null ? View.GONE : View.VISIBLE);
        titleText.setText(title);
        // The default applies only when the key is absent. An explicitly stored null is returned
        // as null.
        contentText.setText(args.getString("DIALOG_CONTENT", getResources().getString(R.string.please_wait)));
        progressBar.setVisibility(args.getBoolean("LOADING_ICON", true) ? View.VISIBLE : View.GONE);
        closeBtn.setVisibility(args.getBoolean("CLOSE_BTN", false) ? View.VISIBLE : View.GONE);
        // The button row is hidden only when both labels are missing. With one label, the row
        // shows just that button.
        buttonLayout.setVisibility(left == null && right == null ? View.GONE : View.VISIBLE);
        leftBtn.setVisibility(left == null ? View.GONE : View.VISIBLE);
        leftBtn.setText(left);
        rightBtn.setVisibility(right == null ? View.GONE : View.VISIBLE);
        rightBtn.setText(right);

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss(), so it still sees the dialog as showing.
                if (listener != null) {
                    listener.onLeftButtonClick();
                }
                dismiss();
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightButtonClick();
                }
                dismiss();
            }
        });

        // The close control reports nothing to the listener.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }

    private void initViews() {
        titleText = (TextView) dialog.findViewById(R.id.loading_dialog_title);
        contentText = (TextView) dialog.findViewById(R.id.loading_dialog_content);
        progressBar = (ProgressBar) dialog.findViewById(R.id.loading_dialog_progress);
        buttonLayout = dialog.findViewById(R.id.loading_dialog_button_layout);
        leftBtn = (Button) dialog.findViewById(R.id.loading_dialog_left_button);
        rightBtn = (Button) dialog.findViewById(R.id.loading_dialog_right_button);
        closeBtn = (TextView) dialog.findViewById(R.id.close_x_text);
    }

    /**
     * Uses the field set by initViews, so it only works after onCreateDialog has run; before that
     * progressBar is null.
     */
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Like hideProgressBar, this needs onCreateDialog to have run first.
     */
    public void setContent(String content) {
        contentText.setText(content);
    }

    public interface LoadingDialogListener {
        void onLeftButtonClick();
        void onRightButtonClick();
    }
}
