/*
 * Computes local-time bounds with Calendar.getInstance in the default time zone. A day starts when
 * its time fields are set to zero. Each end is the next period's start minus one millisecond, so
 * an end is the last inclusive millisecond of its period. The week and month methods always work
 * from the current time.
 */
package com.galvovex.fit.helpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day, week and month bounds in local time. Weeks start on Monday.
 */
public class TimeHelper {

    public static Date getBegginingOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        toStartOfDay(calendar);
        return calendar.getTime();
    }

    public static Date getEndOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        // Adding one calendar day instead of 24 hours keeps the end at 23:59:59.999 on days when
        // daylight saving time changes.
        calendar.setTime(getBegginingOf(date));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    public static Date getStartOfWeek() {
        Calendar calendar = Calendar.getInstance();
        toStartOfDay(calendar);
        // For a Wednesday, DAY_OF_WEEK is 4, which translates to 3, so the calendar moves 1-3 = -2
        // days back to Monday; a Sunday translates to 7 and moves back 6 days.
        calendar.add(Calendar.DAY_OF_MONTH, 1 - translateDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)));
        return calendar.getTime();
    }

    public static Date getEndOfWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getStartOfWeek());
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    public static Date getStartOfMonth() {
        Calendar calendar = Calendar.getInstance();
        toStartOfDay(calendar);
        // The time is zeroed first, so the result is the first day of the month at midnight.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    public static Date getEndOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getStartOfMonth());
        // Going from day 1 to day 1 of the next month and subtracting 1 ms ends on the last day at
        // 23:59:59.999, whatever the month's length.
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    public static String getReadeableDate(long timestamp) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe and
        // cannot be shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timestamp));
    }

    /**
     * Calendar.DAY_OF_WEEK to 1-7 with Monday as 1 and Sunday as 7.
     */
    public static int translateDayOfWeek(int calendarDayOfWeek) {
        // Calendar numbers SUNDAY as 1 through SATURDAY as 7, so Monday's 2 becomes 1, Saturday's
        // 7 becomes 6 and Sunday's 1 becomes 7.
        return calendarDayOfWeek == Calendar.SUNDAY ? 7 : calendarDayOfWeek - 1;
    }

    private static void toStartOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
