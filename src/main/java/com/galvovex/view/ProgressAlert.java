/*
 * A ProgressDialog with a single call that sets its title and message together.
 */
package com.galvovex.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog shown while a request runs.
 */
public class ProgressAlert extends ProgressDialog {

    public ProgressAlert(Context context) {
        super(context);
    }

    public void setTitleAndContent(String title, String content) {
        setTitle(title);
        setMessage(content);
    }
}
