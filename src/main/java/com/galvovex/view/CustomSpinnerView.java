package com.galvovex.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The spinner used in forms. It behaves as CustomSpinnerWithoutHeader.
 */
public class CustomSpinnerView extends CustomSpinnerWithoutHeader {

    public CustomSpinnerView(Context context) {
        super(context);
    }

    public CustomSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
