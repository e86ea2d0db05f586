/*
 * Stores a recorded session as a row with start and end timestamps and supplies it to charts. Its
 * heart-rate readings are separate HeartRateEntry rows linked through their session column. Static
 * queries return sessions ordered by start time. Instance methods work out the average heart rate
 * and a display date from the linked readings. Cleanup deletes the readings before their session,
 * and clearEmptySessions removes finished sessions that have no readings on a background thread.
 */
package com.galvovex.fit.database;

import android.os.AsyncTask;
import android.text.format.DateFormat;

import com.galvovex.fit.activeandroid.Model;
import com.galvovex.fit.activeandroid.annotation.Column;
import com.galvovex.fit.activeandroid.annotation.Table;
import com.galvovex.fit.activeandroid.query.Select;
import com.galvovex.fit.charts.GroupableChartEntry;
import com.galvovex.fit.helpers.TimeHelper;
import com.galvovex.fit.miband.UICommunicationService;

import java.util.Date;
import java.util.List;

@Table(name = "session_entry")
public class SessionEntry extends Model implements GroupableChartEntry {

    /**
     * Epoch milliseconds, since it is passed to Date; isFinished treats 0 as not yet set, for both
     * start and end.
     */
    @Column(name = "start")
    public long start;

    @Column(name = "end")
    public long end;

    @Override
    public int getValue() {
        // Charts plot the average heart rate, so every call queries the linked readings again.
        return getAverageHeartRate();
    }

    @Override
    public String getLabel() {
        return TimeHelper.getReadeableDate(start);
    }

    @Override
    public long getGroupingTimestamp() {
        return start;
    }

    public SessionEntry(long start, long end) {
        super();
        this.start = start;
        this.end = end;
    }

    /**
     * Deletes the readings first and then the session, so no reading is left pointing at a deleted
     * session.
     */
    public void deleteWithHeartRate() {
        for (HeartRateEntry item : items()) {
            item.delete();
        }
        delete();
    }

    public static List<SessionEntry> getAll() {
        return new Select()
                .from(SessionEntry.class)
                .orderBy("start DESC")
                .execute();
    }

    /**
     * Both bounds are exclusive and only start is tested, so a session starting exactly at start
     * or end is left out, while one that starts inside the range is kept even if it ends after
     * end.
     */
    public static List<SessionEntry> getByDates(long start, long end) {
        return new Select()
                .from(SessionEntry.class)
                .where("start > ? and start < ?", start, end)
                .orderBy("start DESC")
                .execute();
    }

    public static SessionEntry getFirstEntry() {
        List<SessionEntry> entry = new Select()
                .from(SessionEntry.class)
                .orderBy("start ASC").limit(1)
                .execute();
        // Returns null when the table is empty.
        return entry.size() > 0 ? entry.get(0) : null;
    }

    public static SessionEntry getLastEntry() {
        List<SessionEntry> entry = new Select()
                .from(SessionEntry.class)
                .orderBy("start DESC").limit(1)
                .execute();
        return entry.size() > 0 ? entry.get(0) : null;
    }

    public static List<SessionEntry> getAllReversed() {
        return new Select()
                .from(SessionEntry.class)
                .orderBy("start ASC")
                .execute();
    }

    public static SessionEntry getByID(String id) {
        return new Select()
                .from(SessionEntry.class)
                .where("id = ?", id)
                .executeSingle();
    }

    public List<HeartRateEntry> items() {
        return getMany(HeartRateEntry.class, "session");
    }

    public int getAverageHeartRate() {
        List<HeartRateEntry> items = items();
        // With no readings it returns 0, which avoids dividing by zero.
        if (items.size() <= 0) {
            return 0;
        }

        int result = 0;
        for (HeartRateEntry entry : items) {
            result += entry.heartRate;
        }

        // Integer division drops the fraction, so readings of 70 and 71 give 141 / 2 = 70.
        return result / items.size();
    }

    public String getDate() {
        try {
            Date startDate = new Date(start);
            Date endDate = new Date(end);

            // Date.equals compares the millisecond values, so this branch runs when start equals
            // end or when there are fewer than two readings, and only the start is shown.
            if (startDate.equals(endDate) || items().size() <= 1) {
                return TimeHelper.getReadeableDate(start);
            } else {
                // Appends the end as hours and minutes, for example the start text followed by " -
                // 14:30".
                return TimeHelper.getReadeableDate(start) + " - " + DateFormat.format("HH:mm", endDate);
            }
        } catch (Exception e) {
            // Any failure while formatting or querying shows "-" instead of a date.
            return "-";
        }
    }

    /**
     * Deletes, off the calling thread, each session that has no readings and is finished, so a
     * session still being recorded is kept.
     */
    static class ClearEmptySessionsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            List<SessionEntry> sessions = SessionEntry.getAll();
            for (SessionEntry entry : sessions) {
                if (entry.isEmptySession() && entry.isFinished()) {
                    entry.delete();
                }
            }
            return null;
        }
    }

    public static void clearEmptySessions() {
        // Runs on the calling thread and finishes before the background task is started.
        HeartRateEntry.clearEmptyResults();
        new ClearEmptySessionsTask().execute();
    }

    private boolean isEmptySession() {
        return items().size() == 0;
    }

    // The session currently being recorded is never treated as finished.
    private boolean isFinished() {
        try {
            // A NullPointerException thrown here is swallowed, and the decision then rests on the
            // timestamps alone.
            SessionEntry current = UICommunicationService.getInstance().getCurrentSessionEntry();
            if (current != null && current.getId() == getId()) {
                return false;
            }
        } catch (NullPointerException ignore) {
        }

        // A session counts as finished only when both timestamps have been set to a non-zero
        // value.
        return start != 0 && end != 0;
    }
}
