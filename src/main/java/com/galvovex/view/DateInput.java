/*
 * A vertical field built in code from three TextViews: label, value and error. The chosen Date is
 * its one piece of state. setDate shows it in the display format, or shows the hint in grey when
 * null. The picker's callback sets the date, clears the error and notifies the listener, in that
 * order. setHint labels the field and also fills the value while it is empty. Either enable method
 * sets the same flag, which caps the picker at the current time.
 */
package com.galvovex.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date field: a label, the chosen date (or the hint) and an error line. A tap opens a date picker.
 * Future dates can be picked unless enablePostDate(true) or setIsMaxDateEnable(true) limits the
 * picker to today.
 */
public class DateInput extends LinearLayout {
    /**
     * Used both for the shown value and for getDateString(). SimpleDateFormat built from a pattern
     * alone uses the device's default locale, so month names follow it.
     */
    private static final String DISPLAY_FORMAT = "dd MMMM yyyy";

    private TextView label;
    private TextView value;
    private TextView error;
    private Date date;
    /**
     * Starts as "", so an empty field shows nothing until setHint is called.
     */
    private String hint = "";
    private boolean maxDateToday;
    private OnDateSelected listener;

    public interface OnDateSelected {
        void onPositiveAction(Date selectedDate);
    }

    public DateInput(Context context) {
        super(context);
        init(context);
    }

    public DateInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setTextColor(Color.GRAY);
        value = new TextView(context);
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        error = new TextView(context);
        error.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        error.setTextColor(Color.RED);
        // Stays hidden until setError receives non-empty text.
        error.setVisibility(GONE);
        addView(label);
        addView(value);
        addView(error);

        // The whole layout is the tap target, not only the value line.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker();
            }
        });
    }

    private void showPicker() {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on the chosen date if there is one, else on today.
        if (date != null)
            calendar.setTime(date);
        DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // clear() drops the current time of day, so the picked Date falls at midnight with
                // no leftover hours or milliseconds.
                picked.clear();
                picked.set(year, month, dayOfMonth);
                setDate(picked.getTime());
                setError("");
                if (listener != null)
                    listener.onPositiveAction(date);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (maxDateToday)
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    /**
     * Null clears the field.
     */
    public void setDate(Date date) {
        this.date = date;
        if (date == null) {
            value.setText(hint);
            value.setTextColor(Color.GRAY);
        } else {
            value.setText(new SimpleDateFormat(DISPLAY_FORMAT).format(date));
            value.setTextColor(Color.BLACK);
        }
    }

    /**
     * A yyyy-MM-dd date; "" clears the field.
     */
    public void setDate(String date) {
        setDate(DateUtil.convertDateDataWithFormat(date, DateUtil.API_DATE_ONLY_FORMAT));
    }

    public void setText(String text) {
        // Takes the same yyyy-MM-dd string as setDate(String).
        setDate(text);
    }

    public Date getDate() {
        return date;
    }

    /**
     * The date as shown, "" when none is chosen.
     */
    public String getDateString() {
        return getDateString(DISPLAY_FORMAT);
    }

    public String getDateString(String pattern) {
        // Accepts any SimpleDateFormat pattern, and returns "" while no date is set.
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    public void setHint(String hint) {
        this.hint = hint;
        label.setText(hint);
        // Re-renders an empty field so the new hint shows; a chosen date is left as it is.
        if (date == null)
            setDate((Date) null);
    }

    /**
     * "" hides the error.
     */
    public void setError(String message) {
        error.setText(message);
        // message must not be null, because isEmpty is called on it.
        error.setVisibility(message.isEmpty() ? GONE : VISIBLE);
    }

    public void showLabel(boolean show) {
        label.setVisibility(show ? VISIBLE : GONE);
    }

    public void enablePostDate(boolean enable) {
        // This method and setIsMaxDateEnable write the same flag, so whichever is called last
        // wins.
        maxDateToday = enable;
    }

    public void setIsMaxDateEnable(boolean enable) {
        maxDateToday = enable;
    }

    public void setListener(OnDateSelected listener) {
        this.listener = listener;
    }
}
