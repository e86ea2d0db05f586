/*
 * Loads a URL into a WebView under the activity toolbar. onCreate reads the URL and the title from
 * the fragment arguments, and updateUI later loads that URL. A subclass may overwrite url or title
 * after calling super.onCreate, as the ad page does for url, and the new value is used when
 * updateUI runs.
 */
package com.galvovex.fragment.more;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvovex.R;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.util.StringUtil;

/**
 * Shows the web page passed under MoreFragment.URL, titled with MoreFragment.TITLE.
 */
public class DetailContentFragment extends BaseFragmentWithActionBar {

    /**
     * Protected so that subclasses can replace it in their own onCreate; it is read only in
     * updateUI.
     */
    protected String url;
    protected String title;
    private WebView _webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null; a fragment created without arguments throws here.
        url = getArguments().getString(MoreFragment.URL);
        title = getArguments().getString(MoreFragment.TITLE);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.tips_page;
    }

    @Override
    public String getPageTitle() {
        return title;
    }

    @Override
    public void initView(View view) {
        _webView = (WebView) view.findViewById(R.id.tips_webview);
    }

    @Override
    public void setUICallbacks() {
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
    public void updateUI() {
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().showSelectBtn(false);
        getBaseActivity().showDisplayLogoTitle(false);
        getBaseActivity().changeHomeToolbarBackground(false);
        // The title may be null when its argument is absent, so it goes through
        // StringUtil.checkNullString before display.
        getBaseActivity().setActionBarTitle(StringUtil.checkNullString(title));

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.setWebViewClient(new WebViewClient());
        _webView.loadUrl(url);
    }
}
