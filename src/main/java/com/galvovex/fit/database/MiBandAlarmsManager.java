/*
 * Stores up to three band alarms in the app preferences, one string per alarm under a key built
 * from its index, and broadcasts EVENT_SET_ALARMS after each save. getAllAlarms reads indexes 1 to
 * MAX_ALARMS_NUMBER and substitutes a default alarm for any slot never saved.
 */
package com.galvovex.fit.database;

import android.annotation.SuppressLint;
import android.content.Context;

import com.galvovex.application.APP;
import com.galvovex.fit.ble.communication.BroadcastSender;
import com.galvovex.fit.ble.communication.ServiceRequestType;

import java.util.ArrayList;
import java.util.List;

public class MiBandAlarmsManager {




    private static int MAX_ALARMS_NUMBER = 3;

    @SuppressLint("DefaultLocale")
    public static void saveAlarm(Context context, MiBandAlarm alarm, boolean clearShadow) {
        // Only the upper bound is checked, so index 0 or a negative index passes and is stored
        // outside the range that getAllAlarms reads.
        if (alarm.getIndex() > MAX_ALARMS_NUMBER) {
            throw new IllegalStateException(String.format("Alarm index cannot be bigger than %d.", MAX_ALARMS_NUMBER));
        }
        if (clearShadow) {
            alarm.setShadow(false);
        }
        // Overwrites any earlier alarm stored under the same index.
        APP.getInstance().getPreferences().put(getAlarmKey(alarm), alarm.toPreferences());
        new BroadcastSender(context).sendBroadcast(ServiceRequestType.EVENT_SET_ALARMS);
    }

    public static void saveAlarm(Context context, MiBandAlarm alarm) {
        saveAlarm(context, alarm, false);
    }

    public static MiBandAlarm getAlarm(int index) {
        return new MiBandAlarm(APP.getInstance().getPreferences().getString(getAlarmKey(index), defaultAlarm(index)));
    }


    /**
     * Has only six fields, so the shadow settings stay off, and index 2 gives a disabled one-off
     * 07:30 alarm.
     */
    private static String defaultAlarm(int index) {
        return index + ",false,false,0,7,30";
    }


    public static List<MiBandAlarm> getAllAlarms() {
        List<MiBandAlarm> alarms = new ArrayList<MiBandAlarm>();
        for (int i = 1; i <= MAX_ALARMS_NUMBER; i++) {
            alarms.add(getAlarm(i));
        }
        return alarms;
    }

    private static String getAlarmKey(MiBandAlarm alarm) {
        return "saved_alarm_" + alarm.getIndex();
    }

    private static String getAlarmKey(int index) {
        return "saved_alarm_" + index;
    }
}
