/*
 * A TextView that applies a bold typeface from a font file in the app's assets; the one-argument
 * constructor passes a null attribute set.
 */
package com.galvovex.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewBold extends TextView {

    public TextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The font is loaded from assets.
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "ProximaNova-Bold.otf"));
    }

    public TextViewBold(Context context) {
        this(context, null);
    }
}
