package com.galvovex.fit.helpers;

import com.galvovex.fit.database.HeartRateEntry;
import com.galvovex.fit.database.SessionEntry;

public class DatabaseHelper {

    /**
     * Saves the {@code heartRate} value associated with the current (unfinished) session.
     * If {@code heartRate} is not positive, nothing happens.
     *
     * @param currentSession current session for which the heart rate value will be saved.
     * @param heartRate   heart rate value to be saved.
     * @param stepsPerMinute number of steps for this minute
     */
    public static void saveHeartRateToDatabase(SessionEntry currentSession, int heartRate, int stepsPerMinute) {
        // Non-positive readings are dropped and the session is left untouched.
        if (heartRate > 0) {
            long heartRateTime = System.currentTimeMillis();
            HeartRateEntry heartRateEntry = new HeartRateEntry(heartRate, heartRateTime, currentSession);
            heartRateEntry.stepsPerMinute = stepsPerMinute;
            heartRateEntry.save();
            // The session end moves to this reading's timestamp, so a session always spans up to
            // its latest saved reading.
            currentSession.end = heartRateTime;
            currentSession.save();
        }
    }

    /**
     * Saves a single (non-continuous) {@code heartRate} value to database. If {@code heartRate}
     * is not positive, nothing happens.
     *
     * @param heartRate heart rate value to be saved.
     */
    public static void saveSingleHeartRateToDatabase(int heartRate) {
        if (heartRate > 0) {
            // Start and end both begin at now. The helper call below moves end to the reading
            // time.
            SessionEntry sessionEntry =
                    new SessionEntry(System.currentTimeMillis(), System.currentTimeMillis());
            sessionEntry.save();
            saveHeartRateToDatabase(sessionEntry, heartRate, 0);
            // End is set again after the reading, so it is never earlier than the reading's
            // timestamp.
            sessionEntry.end = System.currentTimeMillis();
            sessionEntry.save();
        }
    }
}
