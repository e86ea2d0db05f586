/*
 * Shows a web page of tips for the notification ID passed in the fragment arguments. onCreate
 * reads the ID and initView binds the layout and the web view. setUICallbacks makes the back icon
 * leave the page. updateUI sets up the action bar and the web view, shows a short wait message,
 * and loads a URL built from the API base and the ID. The WebViewClient keeps link clicks inside
 * the view and hides the wait message when a page finishes or fails.
 */
package com.galvovex.fragment.healthbook.labtest;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.application.Config;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.fragment.BaseFragmentWithActionBar;

public class TipsFragment extends BaseFragmentWithActionBar {

    /**
     * Argument key under which callers put the notification ID; onCreate reads it back.
     */
    public static final String  NOTIFICATION_ID         = "notificationId";

    private CoordinatorLayout   _layout;
    private WebView             _webView;

    /**
     * Stays null when there are no arguments or no such key, and string concatenation then turns
     * it into "null" in the URL.
     */
    private String              notifId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            notifId = getArguments().getString(NOTIFICATION_ID);
        }
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.tips_page;
    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.tips_title);
    }

    @Override
    public void initView(View view) {
        _layout = (CoordinatorLayout) view.findViewById(R.id.tips_layout);
        _webView = (WebView) view.findViewById(R.id.tips_webview);
    }

    @Override
    public void setUICallbacks()
    {
        // Replaces whatever listener the activity held; only the left (back) icon does anything
        // here.
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                getBaseActivity().onBackPressed();
            }
            @Override
            public void onRightIconClick() {}

            @Override
            public void onRight2IconClick() {}

            @Override
            public void onSelectIconClick() {}
        });
    }

    @Override
    public void updateUI()
    {
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().showSelectBtn(false);

        // JavaScript is turned on before the load so that the page's scripts run.
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // LENGTH_SHORT lets the snackbar hide on its own before a slow page ends; the client
        // callbacks below dismiss it sooner if the load ends first.
        final Snackbar loadingSnack = Snackbar
                .make(_layout, getResources().getString(R.string.please_wait2), Snackbar.LENGTH_SHORT);

        loadingSnack.show();

        _webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in the same view and returning true keeps navigation inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url); return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingSnack.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors also dismiss the message, so a failed load does not leave the wait text
                // showing.
                loadingSnack.dismiss();
            }
        });

        // For example, a base URL B and notifId "42" give B + "/tips/42".
        String url = Config.getAPIUrl() + "/tips/" + notifId;

        APP.log("OPENING URLS : " + url);
        _webView.loadUrl(url);
    }
}
