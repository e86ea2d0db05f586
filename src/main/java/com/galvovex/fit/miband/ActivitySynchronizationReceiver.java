/*
 * Sets up an hourly, inexact, device-waking alarm whose broadcast returns to this receiver with
 * the "synchronize" action. Each time that action arrives, the receiver sends an
 * EVENT_GET_ACTIVITY request through BroadcastSender. The first alarm fires at the time of
 * scheduling.
 */
package com.galvovex.fit.miband;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvovex.fit.ble.communication.BroadcastSender;
import com.galvovex.fit.ble.communication.ServiceRequestType;

public class ActivitySynchronizationReceiver extends BroadcastReceiver {
    private static final String SYNCHRONIZE = "synchronize";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(SYNCHRONIZE)) {
            new BroadcastSender(context).sendBroadcast(ServiceRequestType.EVENT_GET_ACTIVITY);
        }
    }

    public static void scheduleActivitySynchronization(Context context) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null){
            // Cancelling first removes any alarm registered with an equal PendingIntent, so
            // calling this repeatedly leaves one schedule instead of stacking several.
            alarmManager.cancel(getIntent(context));
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                    AlarmManager.INTERVAL_HOUR, getIntent(context));
        }
    }

    private static PendingIntent getIntent(Context context) {
        Intent intent = new Intent(context, ActivitySynchronizationReceiver.class);
        intent.setAction(SYNCHRONIZE);
        // Uses a fixed request code of 0 with the same component and action each time, so every
        // call yields an equal PendingIntent; that equality is what lets cancel find the earlier
        // alarm.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }
}
