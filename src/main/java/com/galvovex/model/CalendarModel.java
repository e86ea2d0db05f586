/*
 * Reads the device's calendars from Android's calendar provider into pairs of id and display name.
 * Instances are filled only by getAllCalendar, since the class has getters but no setters.
 */
package com.galvovex.model;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

public class CalendarModel {
    private String id;
    private String calName;

    public String getId() {
        return id;
    }

    public String getCalName() {
        return calName;
    }

    /**
     * Every calendar on the device, read from the calendar provider. The list is empty when the
     * provider returns no cursor.
     */
    public static List<CalendarModel> getAllCalendar(Context context) {
        List<CalendarModel> result = new ArrayList<>();
        // The projection order fixes the column indexes read below: 0 is _ID and 1 is the display
        // name. Querying this provider requires the READ_CALENDAR permission.
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME},
                null, null, null);
        if (cursor == null) {
            return result;
        }
        while (cursor.moveToNext()) {
            CalendarModel calendar = new CalendarModel();
            // The id is kept as a string, read straight from the cursor.
            calendar.id = cursor.getString(0);
            calendar.calName = cursor.getString(1);
            result.add(calendar);
        }
        cursor.close();
        return result;
    }
}
