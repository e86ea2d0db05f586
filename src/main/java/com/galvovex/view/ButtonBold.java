/*
 * Button that draws its label in the bold font from the app's assets. Its label shows exactly as
 * written, because the theme's text transformation, such as all caps, is switched off.
 */
package com.galvovex.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonBold extends Button {
    public ButtonBold(Context context) {
        this(context,null);
        setTransformationMethod(null);
    }

    public ButtonBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface bold = Typeface.createFromAsset(context.getAssets(),
                "ProximaNova-Bold.otf");
        this.setTypeface(bold);
        setTransformationMethod(null);

    }
}
