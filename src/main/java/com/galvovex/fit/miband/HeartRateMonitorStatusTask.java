/*
 * Runs as a watchdog meant to be scheduled every second. It counts time since the last heart-rate
 * result in static fields that all instances share, and clearTimeout resets that count when a
 * result arrives. It re-requests band setup while results are missing and stops the scan after
 * three minutes without results.
 */
package com.galvovex.fit.miband;

import android.content.Context;

import com.galvovex.fit.ble.communication.BroadcastSender;
import com.galvovex.fit.ble.communication.ServiceRequestType;

import java.util.TimerTask;

public class HeartRateMonitorStatusTask extends TimerTask {

    private static long timeSinceLastResult = 0;
    private static long timeSinceLastHeartRateStart = 0;
    private final Context context;

    public HeartRateMonitorStatusTask(Context context) {
        this.context = context;
    }

    public static void clearTimeout() {
        timeSinceLastResult = 0;
    }

    @Override
    public void run() {
        try {
            BroadcastSender broadcastSender = new BroadcastSender(context);
            // Each run counts as 1000 ms, so the timings hold only with a one-second schedule.
            timeSinceLastResult += 1000;
            if (timeSinceLastHeartRateStart > 0) {
                timeSinceLastHeartRateStart -= 1000;
            }
            // no result for 10 s: set up the band again, at most every 5 s
            if (timeSinceLastResult > 10000 && timeSinceLastHeartRateStart == 0) {
                // Once results stop, setup is sent at 11 s, then every 5 s (16 s, 21 s and so on)
                // while the silence lasts.
                timeSinceLastHeartRateStart = 5000;
                broadcastSender.sendBroadcast(ServiceRequestType.EVENT_SETUP_BAND);
            }
            // After 180,000 ms with no result the scan is stopped and the counter is reset, so the
            // cycle starts again.
            if (timeSinceLastResult > 3 * 60 * 1000) {
                timeSinceLastResult = 0;
                broadcastSender.sendBroadcast(ServiceRequestType.EVENT_HEART_RATE_SCAN_STOP);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
