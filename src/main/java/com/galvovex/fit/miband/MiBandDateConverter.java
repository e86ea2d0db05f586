/*
 * Turns a Calendar into the six date bytes and reads them back from a given offset. Months are
 * copied unchanged because both sides count them from zero.
 */
package com.galvovex.fit.miband;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The first Mi Band's six date bytes: year - 2000, month (0-11, as in Calendar), day, hour,
 * minute, second.
 */
public class MiBandDateConverter {

    public static byte[] calendarToRawBytes(Calendar calendar) {
        // Each field is cast to a signed byte. Every field but the year stays below 128, and the
        // year is stored as its offset from 2000.
        return new byte[]{
                (byte) (calendar.get(Calendar.YEAR) - 2000),
                (byte) calendar.get(Calendar.MONTH),
                (byte) calendar.get(Calendar.DAY_OF_MONTH),
                (byte) calendar.get(Calendar.HOUR_OF_DAY),
                (byte) calendar.get(Calendar.MINUTE),
                (byte) calendar.get(Calendar.SECOND)
        };
    }

    public static GregorianCalendar rawBytesToCalendar(byte[] value, int offset) {
        GregorianCalendar calendar = new GregorianCalendar();
        // clear() first, so milliseconds and any unset fields are zero instead of taken from the
        // current time.
        calendar.clear();
        // The bytes are read as signed values, so only year offsets 0–127 decode as written.
        calendar.set(value[offset] + 2000,
                value[offset + 1],
                value[offset + 2],
                value[offset + 3],
                value[offset + 4],
                value[offset + 5]);
        return calendar;
    }
}
