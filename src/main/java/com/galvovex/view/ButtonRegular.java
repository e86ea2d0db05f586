/*
 * Button that draws its label in the regular-weight font from the app's assets. Unlike the other
 * buttons, it keeps whatever text transformation the theme applies, such as all caps.
 */
package com.galvovex.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonRegular extends Button {
    public ButtonRegular(Context context) {
        this(context,null);
    }

    public ButtonRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface bold = Typeface.createFromAsset(context.getAssets(),
                "ProximaNova-Regular.otf");
        this.setTypeface(bold);

    }
}
