/*
 * Pixel measurements for layouts: dp-to-pixel conversion using the system density, the screen
 * width, and a ListView height summed from its rows up to a cap. getInstance lazily creates one
 * shared object, which is needed only for the instance method getScreenWidth.
 */
package com.galvovex.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ScreenUtil {
    private static ScreenUtil instance;

    public static ScreenUtil getInstance() {
        if (instance == null)
            instance = new ScreenUtil();
        return instance;
    }

    public static int dpToPx(int dp) {
        // Uses the system resources' density, so no Context is needed. Example: 10 dp at density
        // 2.0 gives 20 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Height of all rows of the list plus dividers, at most maxHeight.
     */
    public static int getListViewHeightBasedOnChildrenWithMaxSize(ListView listView, int maxHeight) {
        ListAdapter adapter = listView.getAdapter();
        // Each row is measured with the screen width as an upper bound and no height limit, so it
        // reports its natural height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getContext().getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
            // Stops early once the rows reach the cap. Example: maxHeight 300 with 120 px rows
            // returns 300 at the third row (360 ≥ 300).
            if (height >= maxHeight)
                return maxHeight;
        }
        // Dividers are counted only between rows. An empty adapter adds none because of the max
        // with 0.
        height += listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        return Math.min(height, maxHeight);
    }
}
