/*
 * Stores one heart-rate sample per row in the heart_rate_entry table, optionally tied to a session
 * and a steps-per-minute value, and offers static queries over the whole table. getAll and
 * getLastResults read rows in ascending and descending timestamp order,
 * getAverageMinAndMaxForDates summarises a time window, and clearEmptyResults removes zero
 * readings on a background task that reuses getAll.
 */
package com.galvovex.fit.database;

import android.os.AsyncTask;

import com.galvovex.fit.activeandroid.Model;
import com.galvovex.fit.activeandroid.annotation.Column;
import com.galvovex.fit.activeandroid.annotation.Table;
import com.galvovex.fit.activeandroid.query.Select;

import java.util.List;

@Table(name = "heart_rate_entry")
public class HeartRateEntry extends Model {

    @Column(name = "steps_per_minute")
    public int stepsPerMinute;

    @Column(name = "heart_rate", index = true)
    public long heartRate;

    @Column(name = "timestamp", index = true)
    public long timestamp;

    /**
     * Declared with a cascading foreign-key action, so deleting the referenced session row also
     * removes its samples at the database level.
     */
    @Column(name = "session", onDelete = Column.ForeignKeyAction.CASCADE)
    public SessionEntry session;

    /**
     * The two shorter constructors leave stepsPerMinute at 0, and this one also leaves session
     * null.
     */
    public HeartRateEntry(long heartRate, long timestamp) {
        this.heartRate = heartRate;
        this.timestamp = timestamp;
    }

    public HeartRateEntry(long heartRate, long timestamp, SessionEntry sessionEntry) {
        this.heartRate = heartRate;
        this.timestamp = timestamp;
        session = sessionEntry;
    }

    public HeartRateEntry(long heartRate, long timestamp, SessionEntry sessionEntry, int stepsPerMinute) {
        this.heartRate = heartRate;
        this.timestamp = timestamp;
        session = sessionEntry;
        this.stepsPerMinute = stepsPerMinute;
    }


    public static List<HeartRateEntry> getAll() {
        return new Select()
                .from(HeartRateEntry.class)
                .orderBy("timestamp ASC")
                .execute();
    }


    /**
     * Returns at once because the deletion runs later on an AsyncTask, so a read right after this
     * call may still see zero-rate rows.
     */
    public static void clearEmptyResults() {
        new ClearEmptyResultsTask().execute();
    }

    /**
     * Newest first: with number 3 the result holds the three latest samples, or fewer if the table
     * is smaller.
     */
    public static List<HeartRateEntry> getLastResults(int number) {
        return new Select()
                .from(HeartRateEntry.class)
                .orderBy(   "timestamp DESC")
                .limit(number)
                .execute();
    }


    // Return: avg, min, max
    public static int[] getAverageMinAndMaxForDates(long start, long end) {
        // Both bounds are exclusive, so a sample stamped exactly at start or end is left out.
        List<HeartRateEntry> queryResults = new Select()
                .from(HeartRateEntry.class)
                .where("timestamp > ? and timestamp < ?", start, end)
                .execute();

        if (queryResults.size() == 0) {
            return new int[]{0, 0, 0};
        }

        // Zero readings count toward the average but are skipped for the minimum, so rates 0, 60
        // and 90 give {50, 60, 90}. If every reading is zero, min stays at MAX_VALUE and is reset
        // to 0 below.
        int min = Integer.MAX_VALUE;
        int max = 0;
        long avg = 0;
        for (HeartRateEntry result : queryResults ) {
            avg += result.heartRate;
            if (result.heartRate != 0 && result.heartRate < min) {
                min = (int) result.heartRate;
            }
            if (result.heartRate > max) {
                max = (int) result.heartRate;
            }
        }
        if (min == Integer.MAX_VALUE) min = 0;
        return new int[]{(int) avg / queryResults.size(), min, max};
    }

    static class ClearEmptyResultsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            List<HeartRateEntry> entries = getAll();

            for (HeartRateEntry entry : entries) {
                if (entry.heartRate == 0) {
                    entry.delete();
                }
            }
            return null;
        }
    }
}
