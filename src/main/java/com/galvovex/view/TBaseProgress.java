/*
 * A ProgressDialog subclass that adds no behaviour of its own.
 */
package com.galvovex.view;

import android.app.ProgressDialog;
import android.content.Context;

public class TBaseProgress extends ProgressDialog {

    public TBaseProgress(Context context) {
        super(context);
    }
}
