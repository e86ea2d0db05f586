/*
 * Runs the smart-alarm logic for three broadcast actions. A check request carries an alarm index.
 * It first drops alarms whose time has passed or that already have a shadow set, and cancels their
 * checks. Otherwise it asks for an activity sync and has SmartAlarmManager schedule the next
 * check. An analyze request looks at enabled smart-wakeup alarms due in the next 30 minutes and
 * reads the activity samples of the 35 minutes before each one; when those samples end in
 * stillness after movement, it sets a shadow alarm one minute out and books a cleanup request that
 * clears the shadow again.
 */
package com.galvovex.fit.miband;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galvovex.fit.ble.communication.BroadcastSender;
import com.galvovex.fit.ble.communication.ServiceRequestType;
import com.galvovex.fit.database.MiBandActivityData;
import com.galvovex.fit.database.MiBandAlarm;
import com.galvovex.fit.database.MiBandAlarmsManager;
import com.galvovex.fit.helpers.SmartAlarmLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SmartAlarmReceiver extends BroadcastReceiver {
    /**
     * Action strings this receiver dispatches on; ALARM_IDENTIFIER names the int extra holding the
     * alarm index for check and cleanup requests.
     */
    public static final String ANALYZE_REQUEST = "analyze_data";
    public static final String CHECK_REQUEST = "check_request";
    public static final String CLEANUP_REQUEST = "cleanup_request";
    public static final String ALARM_IDENTIFIER = "alarm_identifier";
    /**
     * Re-created at the start of every onReceive, and every helper that broadcasts relies on it
     * being set first.
     */
    private BroadcastSender sender;

    private static final String TAG = SmartAlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        sender = new BroadcastSender(context);
        String action = intent.getAction();
        log(TAG, "Smart alarm receiver doing: " + action);
        // -1 means an unknown action, which is ignored
        Integer requestType = -1;
        switch (action) {
            case CHECK_REQUEST:
                requestType = null;
                break;
            case ANALYZE_REQUEST:
                requestType = 1;
                break;
            case CLEANUP_REQUEST:
                requestType = 2;
                break;
        }
        if(requestType == null) {
            doCheckRequest(context, intent);
            return;
        }
        // The boxed values are compared through their string forms, so requestType 1 matches "1"
        // and 2 matches "2"; the -1 of an unmatched action fails both tests.
        if (requestType.toString().equals(String.valueOf(1))) {
            doAnalyze(context);
            return;
        }
        if (requestType.toString().equals(String.valueOf(2))) {
            doCleanUp(context, intent);
            return;
        }
    }

    /**
     * A missing extra yields -1 and nothing happens. Otherwise the alarm's shadow flag is cleared
     * and saved before EVENT_SET_ALARMS is broadcast.
     */
    private void doCleanUp(Context context, Intent intent) {
        int index = intent.getIntExtra(ALARM_IDENTIFIER, -1);
        if(index != -1) {
            log(TAG, "Clean up after smart alarm: " + index);
            MiBandAlarm alarm = MiBandAlarmsManager.getAlarm(index);
            alarm.setShadow(false);
            MiBandAlarmsManager.saveAlarm(context, alarm);
            sender.sendBroadcast(ServiceRequestType.EVENT_SET_ALARMS);
        }
    }

    /**
     * Each candidate alarm is judged on its own; one that fails the test is only logged.
     */
    private void doAnalyze(Context context) {
        List<MiBandAlarm> alarms = getNextAlarms();
        for(MiBandAlarm alarm: alarms) {
            Calendar alarmTime = alarm.getAlarmCalendar();
            // The window starts 35 minutes before the alarm time, so an alarm at 07:00 reads
            // samples from 06:25 to 07:00, with both bounds passed in seconds since the epoch.
            alarmTime.add(Calendar.MINUTE, (35*(-1)));
            List<MiBandActivityData> data = MiBandActivityData.getByDates(alarmTime.getTimeInMillis()/1000, alarm.getAlarmCalendar().getTimeInMillis()/1000);
            // At least five samples are required, which also guarantees that shouldWakeUp can read
            // the last two entries.
            if(data.size() >= 5 && shouldWakeUp(data)) {
                log(TAG, "Waking user up with smart alarm!");
                rescheduleAlarm(context, alarm);
            } else {
                log(TAG, "Too small data chunk or should not wake up");
            }
        }
    }

    /**
     * True only when the window holds some nonzero intensity and its last two samples are both
     * zero. Intensities 0,12,3,0,0 give true; 0,0,0,0,0 is rejected as deep sleep; 0,0,5,0,7 gives
     * false because the latest value is nonzero.
     */
    private boolean shouldWakeUp(List<MiBandActivityData> data) {

        if(onlyDeepSleep(data)) {
            log(TAG, "User is only in deep sleep");
            return false;
        }
        MiBandActivityData previousActivity = data.get(data.size() - 2);
        MiBandActivityData lastActivity = data.get(data.size() - 1);
        int mostRecentIntensity = lastActivity.getRawIntensity();
        int secondRecentIntensity = previousActivity.getRawIntensity();
        log(TAG, "Last intensity: " + mostRecentIntensity);
        return mostRecentIntensity == 0 && secondRecentIntensity == 0;
    }

    /**
     * True when every sample has zero raw intensity, which includes an empty list.
     */
    private boolean onlyDeepSleep(List<MiBandActivityData> data) {
        for(MiBandActivityData dataEntry: data) {
            if(dataEntry.getRawIntensity() != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Marks the alarm as a shadow alarm due one minute from now, saves it, broadcasts
     * EVENT_SET_ALARMS, then books the cleanup that clears the shadow.
     */
    private void rescheduleAlarm(Context context, MiBandAlarm alarm) {
        //One minute
        log(TAG, "In one minute should fire alarm with id: " + alarm.getIndex());
        alarm.setShadow(true);
        Calendar shadowTime = Calendar.getInstance();
        shadowTime.add(Calendar.MINUTE, 1);
        alarm.setShadowTime(shadowTime);
        MiBandAlarmsManager.saveAlarm(context, alarm);
        sender.sendBroadcast(ServiceRequestType.EVENT_SET_ALARMS);
        setCleanUpAlarm(context, alarm);
    }

    /**
     * The request code is the alarm index, so each alarm gets its own PendingIntent; booking again
     * for the same index with this same intent reuses it, and AlarmManager replaces the earlier
     * time. The cleanup fires two minutes after the alarm's next time and wakes the device.
     */
    private void setCleanUpAlarm(Context context, MiBandAlarm alarm) {
        Intent intent = new Intent(context, SmartAlarmReceiver.class);
        intent.setAction(CLEANUP_REQUEST);
        intent.putExtra(ALARM_IDENTIFIER, alarm.getIndex());
        AlarmManager smartAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar alarmNext = alarm.getNextAlarmTime();
        alarmNext.add(Calendar.MINUTE, 2);
        long scheduleAt = alarmNext.getTimeInMillis();
        smartAlarmManager.set(AlarmManager.RTC_WAKEUP, scheduleAt, PendingIntent.getBroadcast(context, alarm.getIndex(), intent, 0));
        log(TAG, "Scheduling clean up to: " + scheduleAt + " for alarm index" + alarm.getIndex());
    }


    /**
     * Keeps alarms whose next time lies between now and now plus 30 minutes (1,800,000 ms), with
     * both ends inclusive, and that are both enabled and marked smart wakeup.
     */
    private List<MiBandAlarm> getNextAlarms() {
        long currentTime = System.currentTimeMillis();
        long thirtyAhead = currentTime + 1000*60*30;
        List<MiBandAlarm> nextAlarms = new ArrayList<>();

        List<MiBandAlarm> alarms = MiBandAlarmsManager.getAllAlarms();
        for(MiBandAlarm alarm: alarms) {
            long alarmTime = alarm.getNextAlarmTime().getTimeInMillis();
            if(currentTime <= alarmTime && alarmTime <= thirtyAhead && alarm.isSmartWakeup() && alarm.isEnabled()) {
                nextAlarms.add(alarm);
            }
        }
        return nextAlarms;
    }

    /**
     * expired() runs before the sync, so an expired alarm skips the sync and also has its checks
     * cancelled.
     */
    private void doCheckRequest(Context context, Intent intent) {
        int index = intent.getIntExtra(ALARM_IDENTIFIER, -1);
        if(index != -1 && !expired(context, index)) {
            sender.sendBroadcast(ServiceRequestType.EVENT_GET_ACTIVITY);
            SmartAlarmManager.setNextAlarm(context, MiBandAlarmsManager.getAlarm(index));
        }
    }


    /**
     * An alarm counts as expired once its alarm time is not after now, or once it carries a
     * shadow. A missing alarm returns false and cancels nothing.
     */
    private boolean expired(Context context, int alarmId) {
        MiBandAlarm alarm = MiBandAlarmsManager.getAlarm(alarmId);
        if(alarm != null && (alarm.getAlarmCalendar().getTimeInMillis() <= System.currentTimeMillis() || alarm.isShadow())) {
            log(TAG, "Alarm is in the past.");
            SmartAlarmManager.cancelAlarmChecking(context, alarmId);
            return true;
        }
        return false;
    }

    /**
     * Writes each message both to logcat under the given tag and to the SmartAlarmLog singleton.
     */
    private void log(String tag, String logMessage) {
        Log.d(tag, logMessage);
        SmartAlarmLog.getInstance().log(logMessage);
    }
}
