/*
 * Provides scheduled-job callbacks, each given an int update value; onRun returns a boolean
 * result.
 */
package com.galvovex.callbacks;

public interface ScheduleListener {
    boolean onRun(int lastUpdate);
    void onDone(int newUpdate);
    void onFail(int lastUpdate);
}
