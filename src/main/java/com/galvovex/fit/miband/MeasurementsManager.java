package com.galvovex.fit.miband;

import com.galvovex.fit.ble.AppConfig;
import com.galvovex.fit.ble.BleCommunicationService;
import com.galvovex.fit.database.SessionEntry;
import com.galvovex.fit.helpers.DatabaseHelper;

import java.util.Timer;

/**
 * Keeps the heart rate session of a continuous measurement: each reading is stored with the
 * current steps per minute and passed on to the UI. While measuring, the band is watched for
 * missing readings and the free version's time limit runs.
 */
public class MeasurementsManager {
    private final BleCommunicationService service;
    private final StepsBufferList stepsBuffer = new StepsBufferList();
    private SessionEntry currentSession;
    private int stepsPerMinute;
    private Timer timer;
    private FreeVersionTimer freeVersionTimer;

    public MeasurementsManager(BleCommunicationService service) {
        this.service = service;
    }

    public synchronized void startedHeartRateMeasure() {
        stopTimers();
        HeartRateMonitorStatusTask.clearTimeout();
        if (currentSession != null) {
            currentSession.end = System.currentTimeMillis();
            currentSession.save();
        }
        currentSession = startSession();
        timer = new Timer();
        // the status task counts one second per run
        timer.schedule(new HeartRateMonitorStatusTask(service), AppConfig.ONE_SECOND, AppConfig.ONE_SECOND);
        timer.schedule(new StepsTask(this), AppConfig.TEN_SECONDS, AppConfig.TEN_SECONDS);
        freeVersionTimer = new FreeVersionTimer(service);
        freeVersionTimer.start();
    }

    public synchronized void stoppedHeartRateMeasure() {
        stopTimers();
        if (currentSession != null) {
            currentSession.end = System.currentTimeMillis();
            currentSession.save();
            currentSession = null;
        }
        stepsBuffer.clear();
        stepsPerMinute = 0;
    }

    public synchronized void onHeartRateMeasured(int heartRate) {
        HeartRateMonitorStatusTask.clearTimeout();
        // a measurement resumed after a restart of the service has no session yet
        if (currentSession == null) {
            currentSession = startSession();
        }
        DatabaseHelper.saveHeartRateToDatabase(currentSession, heartRate, stepsPerMinute);
        service.broadcastHeartRate(heartRate);
    }

    public synchronized void onStepsMeasured(int steps) {
        stepsBuffer.add(new StepsWithTimestamp(steps, System.currentTimeMillis()));
        service.broadcastSteps(steps);
    }

    /**
     * Drops the step samples older than a minute.
     */
    public synchronized void clearStepsBuffer() {
        long oldest = System.currentTimeMillis() - AppConfig.ONE_MINUTE;
        while (!stepsBuffer.isEmpty() && stepsBuffer.get(0).timestamp < oldest) {
            stepsBuffer.remove(0);
        }
    }

    public synchronized void measureAVGSteps() {
        stepsPerMinute = stepsBuffer.getAverageStepsPerMinute();
    }

    private SessionEntry startSession() {
        SessionEntry session = new SessionEntry(System.currentTimeMillis(), 0);
        session.save();
        return session;
    }

    private void stopTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (freeVersionTimer != null) {
            freeVersionTimer.cancel();
            freeVersionTimer = null;
        }
    }
}
