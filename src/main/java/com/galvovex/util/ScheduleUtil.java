package com.galvovex.util;

import android.os.Handler;
import android.os.Looper;

import com.galvovex.callbacks.ScheduleListener;

/**
 * Runs listener.onRun(taskId) on the main thread after a delay, then onDone or onFail by its
 * result. With always(true) it repeats with the same delay until always(false) or end().
 */
public class ScheduleUtil {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ScheduleListener listener;
    private final int taskId;
    private boolean always;
    private long delay;

    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            if (listener.onRun(taskId))
                listener.onDone(taskId);
            else
                listener.onFail(taskId);
            if (always)
                handler.postDelayed(this, delay);
        }
    };

    public ScheduleUtil(ScheduleListener listener, int taskId) {
        this.listener = listener;
        this.taskId = taskId;
    }

    public ScheduleUtil always(boolean always) {
        this.always = always;
        return this;
    }

    /**
     * A run already waiting is replaced, so calling this again only restarts the delay.
     */
    public void run(long delayMillis) {
        delay = delayMillis;
        handler.removeCallbacks(task);
        handler.postDelayed(task, delayMillis);
    }

    public void end() {
        always = false;
        handler.removeCallbacks(task);
    }
}
