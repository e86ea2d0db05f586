/*
 * Groups chart entries into the seven calendar days of the current week, from TimeHelper's start
 * of week. Each day bucket is keyed by its formatted date, and entries outside those days are
 * dropped. The buckets are then read back day by day, so the output follows the calendar order.
 */
package com.galvovex.fit.database;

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

public class WeekDataRange extends DataRange {

    public WeekDataRange(Context ctx) {
        super(ctx);

        // The label and the from/to bounds are set here, after the superclass constructor, and
        // groupResults later reads from.
        range = getString(R.string.last_week);
        to = TimeHelper.getEndOfWeek().getTime();
        from = TimeHelper.getStartOfWeek().getTime();
    }

    @Override
    public List<ChartEntry> groupResults(List<? extends GroupableChartEntry> results) {
        HashMap<String, List<GroupableChartEntry>> entries = new HashMap<>();
        // The same formatter builds the keys and formats the entries, so the default-locale day
        // names always match each other.
        SimpleDateFormat formatter = new SimpleDateFormat("E, MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(from);

        // For a week starting Mon 03-04, this makes the keys "Mon, 03-04" through "Sun, 03-10".
        for (int i = 0; i < 7; i++) {
            entries.put(formatter.format(calendar.getTime()), new ArrayList<GroupableChartEntry>());
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        Date date;
        String formatedDate;
        for (GroupableChartEntry entry : results) {
            date = new Date();
            date.setTime(entry.getGroupingTimestamp());
            formatedDate = formatter.format(date);

            // An entry whose day is not one of the seven keys, such as one from the previous week,
            // is skipped.
            if (entries.keySet().contains(formatedDate)) {
                entries.get(formatedDate).add(entry);
            }
        }

        ArrayList<ChartEntry> finalEntries = new ArrayList<>();
        // The loop is restarted from the first day because the HashMap has no order; this keeps
        // the output ordered Monday to Sunday in the example.
        calendar.setTimeInMillis(from);

        for (int i = 0; i < 7; i++) {
            formatedDate = formatter.format(calendar.getTime());
            addToResults(finalEntries, entries.get(formatedDate), formatedDate);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        return finalEntries;
    }

    @Override
    public int getSpan() {
        return 3;
    }

}
