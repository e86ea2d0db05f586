/*
 * Covers a single day, from the beginning to the end of the current day as TimeHelper computes
 * them, and charts it as 24 hourly bars. groupResults sorts entries into buckets by their local
 * hour and hands each bucket to addToResults. That yields zero for an empty hour, otherwise a sum,
 * or an average for SessionEntry items. getFormattedText names the day Today or Yesterday when it
 * matches, and otherwise shows a weekday with month-day.
 */
package com.galvovex.fit.database;

import android.annotation.SuppressLint;
import android.content.Context;

import com.galvovex.R;
import com.galvovex.fit.charts.ChartEntry;
import com.galvovex.fit.charts.GroupableChartEntry;
import com.galvovex.fit.helpers.TimeHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * If the selected date range is day, we need to display each hour
 */
public class DayDataRange extends DataRange {

    public DayDataRange(Context c) {
        super(c);
        range = getString(R.string.day);
        to = TimeHelper.getEndOf(new Date()).getTime();
        from = TimeHelper.getBegginingOf(new Date()).getTime();
    }

    @Override
    public String getFormattedText() {
        // Reads the context directly rather than through the null-safe getString helper, so this
        // method needs a non-null context.
        Calendar today = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(this.from);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        // The day of the year and the year are compared.
        int yesterdayDate = yesterday.get(Calendar.DAY_OF_YEAR);
        int todayDate = today.get(Calendar.DAY_OF_YEAR);

        int dateOfEntry = date.get(Calendar.DAY_OF_YEAR);

        // The year is compared too, so the same day number in another year isn't taken as today;
        // yesterday has its own calendar, so the match also holds across a year boundary.
        if(dateOfEntry == todayDate && date.get(Calendar.YEAR) == today.get(Calendar.YEAR)){
            return context.getString(R.string.today);
        } else if(dateOfEntry == yesterdayDate && date.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)){
            return context.getString(R.string.yesterday);
        }

        SimpleDateFormat format = new SimpleDateFormat("E, MM-dd", Locale.getDefault());
        Date toDate = new Date();

        toDate.setTime(to);

        return format.format(toDate);
    }

    @Override
    @SuppressLint("DefaultLocale")
    public List<ChartEntry> groupResults(List<? extends GroupableChartEntry> results) {
        final HashMap<String, List<GroupableChartEntry>> chartEntryCategories = new HashMap<>();
        // Keys are the hour numbers as strings "0" to "23", matching what HOUR_OF_DAY yields in
        // the lookup below.
        for(int i=0;i<24;i++){
            chartEntryCategories.put(String.valueOf(i), new ArrayList<GroupableChartEntry>());
        }

        for(GroupableChartEntry entry: results){
            //put results in the buckets by hour
            Calendar entryCalendar = Calendar.getInstance();
            entryCalendar.setTimeInMillis(entry.getGroupingTimestamp());

            // Only the hour is used, so entries from other days land in the same buckets; for
            // example, a timestamp at 14:35 local time goes into "14".
            chartEntryCategories.get(String.valueOf(entryCalendar.get(Calendar.HOUR_OF_DAY))).add(entry);
        }

        ArrayList<ChartEntry> returnValue = new ArrayList<>();
        for(int i=0;i<24;i++){
            // Labels are zero-padded, so hour 7 becomes "07:00".
            addToResults(returnValue, chartEntryCategories.get(String.valueOf(i)), String.format("%02d:00", i));
        }

        return returnValue;
    }

    @Override
    public int getSpan() {
        return 6;
    }
}
