/*
 * Button that draws its label in the semibold font from the app's assets, with text transformation
 * switched off so the label is not turned into all caps.
 */
package com.galvovex.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonSemibold extends Button {

    public ButtonSemibold(Context context) {
        this(context, null);
        setTransformationMethod(null);
    }

    public ButtonSemibold(Context context, AttributeSet attrs){
        super(context, attrs);
        // A new Typeface is built from the asset each time a button is constructed.
        Typeface bold = Typeface.createFromAsset(context.getAssets(),
                "ProximaNova-Semibold.otf");
        this.setTypeface(bold);
        setTransformationMethod(null);

    }

}
