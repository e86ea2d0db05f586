package com.galvovex.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewBold extends TextView {

    public TextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The font is loaded from assets only when inflated from XML.
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "ProximaNova-Bold.otf"));
    }

    public TextViewBold(Context context) {
        // Built in code, the view keeps the default typeface.
        super(context, null);
    }
}
