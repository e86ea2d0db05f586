/*
 * CheckBox whose label uses the regular-weight font from the app's assets. The medical history
 * form casts its yes and no boxes to this class.
 */
package com.galvovex.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CheckBoxRegular extends CheckBox {
    public CheckBoxRegular(Context context) {
        this(context,null);
    }

    public CheckBoxRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface regular = Typeface.createFromAsset(context.getAssets(),
                "ProximaNova-Regular.otf");
        this.setTypeface(regular);

    }
}
