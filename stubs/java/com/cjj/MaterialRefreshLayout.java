// Stand-in for com.cjj's MaterialRefreshLayout (not served): only the members this app calls, with the pull driven by autoRefresh().
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Holds the refreshable content. A refresh (autoRefresh) shows a spinner over the top of the
 * content and asks the listener to reload; finishRefresh hides it and tells the listener.
 */
public class MaterialRefreshLayout extends FrameLayout {

    private MaterialRefreshListener listener;
    private ProgressBar spinner;
    private boolean refreshing;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        spinner = new ProgressBar(getContext());
        spinner.setVisibility(GONE);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void autoRefresh() {
        if (!refreshing) {
            refreshing = true;
            spinner.setVisibility(VISIBLE);
            if (listener != null) {
                listener.onRefresh(this);
            }
        }
    }

    public void finishRefresh() {
        if (refreshing) {
            refreshing = false;
            spinner.setVisibility(GONE);
            if (listener != null) {
                listener.onfinish();
            }
        }
    }

    /** Loading more at the bottom is never started by this stand-in, so there is nothing to end. */
    public void finishRefreshLoadMore() {
    }
}
