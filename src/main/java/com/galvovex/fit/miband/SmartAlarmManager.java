package com.galvovex.fit.miband;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.galvovex.fit.database.MiBandAlarm;

/**
 * Schedules the checks of a smart wake-up: from half an hour before the alarm, SmartAlarmReceiver
 * is asked every few minutes to fetch the band's activity and see whether the user can be woken.
 * Each alarm index has its own pending check.
 */
public class SmartAlarmManager {
    private static final int CHECK_WINDOW = 30 * 60 * 1000;
    private static final int CHECK_INTERVAL = 5 * 60 * 1000;

    public static void setSmartAlarm(Context context, MiBandAlarm alarm) {
        long firstCheck = alarm.getNextAlarmTime().getTimeInMillis() - CHECK_WINDOW;
        schedule(context, alarm.getIndex(), Math.max(firstCheck, System.currentTimeMillis()));
    }

    public static void setNextAlarm(Context context, MiBandAlarm alarm) {
        schedule(context, alarm.getIndex(), System.currentTimeMillis() + CHECK_INTERVAL);
    }

    public static void cancelAlarmChecking(Context context, int alarmIndex) {
        getAlarmManager(context).cancel(getCheckIntent(context, alarmIndex));
    }

    private static void schedule(Context context, int alarmIndex, long at) {
        getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, at, getCheckIntent(context, alarmIndex));
    }

    private static PendingIntent getCheckIntent(Context context, int alarmIndex) {
        Intent intent = new Intent(context, SmartAlarmReceiver.class);
        intent.setAction(SmartAlarmReceiver.CHECK_REQUEST);
        intent.putExtra(SmartAlarmReceiver.ALARM_IDENTIFIER, alarmIndex);
        return PendingIntent.getBroadcast(context, alarmIndex, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
