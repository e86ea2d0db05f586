/*
 * A range between two timestamps given by the caller, labelled as the month-day of both ends
 * joined by "to", in the form "MM-dd to MM-dd".
 */
package com.galvovex.fit.database;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CustomDataRange extends MonthDataRange {
    public CustomDataRange(long from, long to, Context context) {
        super(context);
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTimeInMillis(from);

        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTimeInMillis(to);

        SimpleDateFormat format = new SimpleDateFormat("MM-dd", Locale.US);

        String fromFormatted = format.format(fromCalendar.getTime());
        String toFormatted = format.format(toCalendar.getTime());

        range = fromFormatted + " to " + toFormatted;

        // These are assigned after the parent constructor runs, so these bounds and the label
        // above are the values the object keeps.
        this.from = from;
        this.to = to;
    }
}
