/*
 * Shows a terms-and-conditions prompt with an agree button, a close control and a sentence whose
 * highlighted part opens the terms page. Agreeing dismisses the dialog and calls onAgreeClick,
 * while closing only dismisses it, with no callback. The link sentence is built from two string
 * resources, and the tap picks the URL by device language. On API 18 and above, Custom Tabs extras
 * for the toolbar colour and the exit animation are added, so a browser that supports them can
 * style the page.
 */
package com.galvovex.fragment.dialog;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.util.Constants;

import java.util.Locale;

public class TermConditionDialog extends DialogFragment {
    /**
     * May be null, in which case agreeing only closes the dialog.
     */
    private TermConditionListener listener;

    protected Dialog dialog;
    protected Button yesBtn;
    protected TextView cancelBtn;
    protected TextView termsTextView;


    public void setListener(TermConditionListener l) {
        listener = l;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        // Touches outside do not close the dialog, so the user has to agree or close.
        dialog.setCanceledOnTouchOutside(false);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.term_condition_dialog);
        dialog.show();

        initViews();

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onAgreeClick();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing sends no callback, so the caller learns only about agreement.
                dismiss();
            }
        });

        String targetStr = getContext().getResources().getString(R.string.terms_highlighted);
        String pre = getResources().getString(R.string.terms_opening);
        // For example, an opening "Read our" and a highlight "terms" give "Read our terms.".
        String str = pre + " " + targetStr + ".";

        SpannableString ss = new SpannableString(str);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                try {
                    String url = Constants.URL_TERMS_CONDITION;

                    // For Indonesian, which Java reports as "in", the Indonesian terms URL is
                    // used.
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                        url = Constants.URL_TERMS_CONDITION_ID;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                    // Bundle.putBinder exists only from API 18; the presence of the session extra,
                    // even as null, is what marks the intent for Custom Tabs.
                    if (Build.VERSION.SDK_INT >= 18) {
                        Bundle startAnimationBundle = ActivityOptions.makeCustomAnimation(
                                getActivity(), R.anim.slide_in_left, R.anim.slide_out_left).toBundle();

                        intent.putExtra("android.support.customtabs.extra.EXIT_ANIMATION_BUNDLE", startAnimationBundle);

                        Bundle extras = new Bundle();
                        extras.putBinder("android.support.customtabs.extra.SESSION", null);
                        extras.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", getResources().getColor(R.color.news_turquoise));

                        intent.putExtras(extras);
                    }

                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        // indexOf finds the first occurrence of the highlighted text in the sentence.
        int sindx = str.indexOf(targetStr);

        // The span runs to the end of the string, so the trailing period is part of the link too.
        ss.setSpan(clickableSpan, sindx, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsTextView.setText(ss);
        termsTextView.setClickable(true);
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the tint that LinkMovementMethod shows while the link is
        // pressed.
        termsTextView.setHighlightColor(android.graphics.Color.TRANSPARENT);
        return dialog;
    }

    private void initViews() {
        yesBtn = (Button) dialog.findViewById(R.id.btn_yes);
        cancelBtn = (TextView) dialog.findViewById(R.id.close_x_text);
        termsTextView = (TextView) dialog.findViewById(R.id.terms_content_text);
    }


    public interface TermConditionListener {
        void onAgreeClick();
    }
}
