/*
 * Lets the user move a reminder to another day. initDialog must run before the dialog is shown,
 * because onCreateDialog builds the dialog with the stored activity and reads the model's at
 * string. Save copies the model through a Gson tree with only at replaced, reports the copy, and
 * leaves the dialog open. The close control reports and dismisses. The back key and outside
 * touches do nothing.
 */
package com.galvovex.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.model.ReminderModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Lets the user move a reminder to another day. Save reports a copy of the reminder with the new
 * date (time of day kept) and leaves dismissing to the listener; the close control reports
 * onDismmisClick.
 */
public class EditReminderDialog extends DialogFragment {
    private AddMedicationDialogListener listener;
    private ReminderModel model;
    private Activity activity;
    protected Dialog dialog;

    /**
     * The stored activity, rather than getActivity(), is used to build the dialog.
     */
    public void initDialog(ReminderModel model, Activity activity) {
        this.model = model;
        this.activity = activity;
    }

    public void setListener(AddMedicationDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With cancelling off, the close control or the listener is the only way to close the
        // dialog.
        setCancelable(false);
        dialog = new Dialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.edit_reminder_dialog);

        // The pattern expects milliseconds and an RFC 822 zone such as +0100. The same format is
        // used both to parse and to write, so the saved value keeps this shape.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        final Calendar at = Calendar.getInstance();
        // If parsing fails, at keeps the current time, so the picker shows today and saving writes
        // today's date.
        try {
            at.setTime(format.parse(model.getAt()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        ((TextView) dialog.findViewById(R.id.edit_reminder_title)).setText(model.getName());
        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.edit_reminder_date);
        datePicker.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));

        dialog.findViewById(R.id.edit_reminder_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only year, month and day change; hour, minute, second and milliseconds stay as
                // parsed, so the time of day is kept.
                at.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                Gson gson = new Gson();
                // Serializes the model, overwrites the property named at, and deserializes into a
                // new ReminderModel, so the model this dialog holds is not changed.
                JsonObject data = gson.toJsonTree(model).getAsJsonObject();
                data.addProperty("at", format.format(at.getTime()));
                if (listener != null) {
                    // The dialog is not dismissed here; the listener has to do it.
                    listener.onSaveClick(gson.fromJson(data, ReminderModel.class));
                }
            }
        });

        dialog.findViewById(R.id.close_x_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDismmisClick();
                }
                dismiss();
            }
        });

        // onShow fires each time the window is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                if (listener != null) {
                    listener.onShow();
                }
            }
        });

        return dialog;
    }

    public interface AddMedicationDialogListener {
        void onDismmisClick();
        void onSaveClick(ReminderModel newData);
        void onShow();
    }
}
