/*
 * Builds and at once shows a one-off AlertDialog with the given title and message, created on the
 * caller's context.
 */
package com.galvovex.fragment.doctors;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogManager {
    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        // Only whether status is null matters here: any non-null value, true or false, adds an OK
        // button, and that button just closes the dialog.
        if (status != null)
        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.show();
    }
}
