/*
 * Defines a chart range that spans the current calendar month and groups entries into one bucket
 * per day. groupResults first creates an empty bucket for every day from from to to. It then files
 * each entry under the day formatted from its grouping timestamp, and finally passes the buckets
 * to addToResults in calendar order.
 */
package com.galvovex.fit.database;

import android.content.Context;
import android.util.Log;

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
import java.util.concurrent.TimeUnit;

public class MonthDataRange extends DataRange {


    public MonthDataRange(Context context) {
        super(context);
        range = getString(R.string.last_month);
        to = TimeHelper.getEndOfMonth().getTime();
        from = TimeHelper.getStartOfMonth().getTime();
        Log.d("LAST MONTH", to + " " + from);
    }

    @Override
    public List<ChartEntry> groupResults(List<? extends GroupableChartEntry> dataEntries) {

        // Keys are "E, MM-dd" day labels, which are unique within one month. HashMap order is
        // arbitrary, so the day-by-day walk below rebuilds the sequence.
        HashMap<String, List<GroupableChartEntry>> map = new HashMap<>();

        SimpleDateFormat formatter = new SimpleDateFormat("E, MM-dd", Locale.getDefault());
        Calendar dayCalendar = Calendar.getInstance();
        dayCalendar.setTimeInMillis(from);
        // Rounded to whole days so the final day, ending just before midnight, gets its own bucket.
        long difference = Math.abs(to - from);
        long numDays = Math.round((double) difference / TimeUnit.DAYS.toMillis(1));

        for (int i = 0; i < numDays; i++) {
            map.put(formatter.format(dayCalendar.getTime()), new ArrayList<>());
            dayCalendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        for (GroupableChartEntry chartEntry : dataEntries) {
            String key;
            Date readableDate = new Date();
            readableDate.setTime(chartEntry.getGroupingTimestamp());
            key = formatter.format(readableDate);
            // An entry whose day falls outside the month has no bucket and is dropped.
            if (map.keySet().contains(key)) {
                map.get(key).add(chartEntry);
            }
        }
        List<ChartEntry> convertedEntries = new ArrayList<>();
        dayCalendar.setTimeInMillis(from);
        // A day with no entries is still passed, with an empty list.
        for (int i = 0; i < numDays; i++) {
            String key = formatter.format(dayCalendar.getTime());
            addToResults(convertedEntries, map.get(key), key);
            dayCalendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return convertedEntries;
    }

    @Override
    public int getSpan() {
        return 2;
    }

}
