/*
 * Schedules, handles and cancels a repeating wake-up alarm whose every firing asks for a single
 * heart rate scan. setAlarm registers a PendingIntent that targets this receiver, onReceive sends
 * EVENT_HEART_RATE_SCAN_SINGLE through BroadcastSender while holding a partial wake lock, and
 * cancelAlarm removes the alarm by building an equal PendingIntent. The two static methods must
 * keep the same request code and Intent target, or cancel will not find what set registered.
 */
package com.galvovex.fit.miband.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.galvovex.fit.ble.communication.BroadcastSender;
import com.galvovex.fit.ble.communication.ServiceRequestType;

/**
 * discription : broadcast receiver for alarm fire. send broadcast for start Single Heart Rate Measurement.
 *
 */
public class RepeatedMeasureBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager powerManager = (PowerManager) context.getSystemService(context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "pulse app");
        // The partial wake lock keeps the CPU running from acquire to release, so the broadcast is
        // still sent when the alarm has just woken the device.
        wakeLock.acquire();
        Log.d("ALARM", "SHR alarm fired. Start SHR.");
        BroadcastSender broadcastSender = new BroadcastSender(context);
        broadcastSender.sendBroadcast(ServiceRequestType.EVENT_HEART_RATE_SCAN_SINGLE);
        wakeLock.release();
    }

    public static void setAlarm(Context context, int intervalSeconds) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        // The first firing is at the current wall-clock time, then every intervalSeconds; the
        // seconds become milliseconds through int math, so 60 gives 60000.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(), intervalSeconds*1000,
                PendingIntent.getBroadcast(context, 0,
                        new Intent(context, RepeatedMeasureBroadcastReceiver.class), 0));
    }

    public static void cancelAlarm(Context context) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        // Cancelling matches on an equal PendingIntent, so request code 0 and an Intent for this
        // same class must agree with setAlarm for the alarm to stop.
        alarm.cancel(PendingIntent.getBroadcast(context, 0,
                new Intent(context, RepeatedMeasureBroadcastReceiver.class), 0));
    }
}
