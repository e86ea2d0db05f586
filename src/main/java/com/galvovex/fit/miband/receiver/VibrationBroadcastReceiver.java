/*
 * Runs a vibration call on a repeating alarm schedule. setAlarm registers a wake-up alarm whose
 * PendingIntent targets this receiver; each firing runs onReceive, which calls
 * VibrationHelper.sendDefaultVibrationToBand under a partial wake lock; and cancelAlarm stops it
 * with an equal PendingIntent.
 */
package com.galvovex.fit.miband.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.galvovex.fit.helpers.VibrationHelper;

public class VibrationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager powerManager = (PowerManager) context.getSystemService(context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "adaro app");
        // The wake lock is held only while the helper call runs and is released as soon as it
        // returns.
        wakeLock.acquire();
        VibrationHelper.sendDefaultVibrationToBand(context);
        wakeLock.release();
    }

    public static void setAlarm(Context context, int intervalSeconds) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        // Fires first at the current wall-clock time and then every intervalSeconds times 1000
        // milliseconds, so 30 seconds gives 30000.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(), intervalSeconds*1000,
                PendingIntent.getBroadcast(context, 0,
                        new Intent(context, VibrationBroadcastReceiver.class), 0));
    }

    public static void cancelAlarm(Context context) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        // Request code 0 and an Intent for this class must match setAlarm, or the alarm keeps
        // firing.
        alarm.cancel(PendingIntent.getBroadcast(context, 0, new Intent(context, VibrationBroadcastReceiver.class), 0));
    }
}
