/*
 * A WebView that decides from a drag's direction whether its parent may take over the touch
 * stream. It records the raw screen position on press, and on each move compares the distance on
 * each axis against a threshold. The event is always passed on to WebView's own handling.
 */
package com.galvovex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class CustomWebView extends WebView {

    int downX;
    int downY;
    /**
     * In pixels, not dp, because raw screen coordinates are compared directly.
     */
    int dragthreshold = 30;

    public CustomWebView(Context context) {
        super(context);

    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
            int devx, devy;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) ev.getRawX();
                    downY = (int) ev.getRawY();

                    break;
                case MotionEvent.ACTION_MOVE:

                    int moveY = (int) ev.getRawY();
                    int moveX = (int) ev.getRawX();

                    // Example: press at (100, 100) and move to (140, 110) gives devx 40 and devy
                    // 10, so the horizontal branch blocks the parent. Equal distances, or moves
                    // within 30 pixels, change nothing.
                    devx = Math.abs(moveX - downX);
                    devy = Math.abs(moveY - downY);

                    if ((devy > devx) && (devy > dragthreshold)) {
                        //vertical movement detected
                        requestDisallowInterceptTouchEvent(false);
                    } else if ((devx > devy) && devx > dragthreshold) {
                        //horizontal movement detected

                        //prevent parent from receiving touch event
                        requestDisallowInterceptTouchEvent(true);
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    // Releasing the finger lets the parent intercept again for the next gesture.
                    requestDisallowInterceptTouchEvent(false);
                    break;
            }

            return super.onTouchEvent(ev);
    }
}
