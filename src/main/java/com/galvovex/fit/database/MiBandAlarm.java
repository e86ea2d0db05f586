/*
 * Models one band alarm and converts it between three forms: a comma-separated preferences string,
 * the byte commands for two band models, and Calendar instances for the next ring time. Days are
 * kept as a bitmask with Monday in bit 0 and Sunday in bit 6, and ALARM_ONCE (0) means no
 * repetition. A separate shadow time, set through setShadowTime and switched on with setShadow,
 * replaces the real time only in getDataForMiBand2. The preferences string keeps both times, so
 * the shadow survives a reload.
 */
package com.galvovex.fit.database;

import android.content.Context;
import android.util.SparseArray;

import com.galvovex.R;
import com.galvovex.fit.helpers.TimeHelper;
import com.galvovex.fit.miband.MiBandDateConverter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MiBandAlarm {

    private int index;
    private boolean enabled;
    private boolean smartWakeup;
    private int repetition;
    private int hour;
    private int minute;
    public static byte ALARM_ONCE = 0x00;
    public static byte ALARM_MON = 0x01;
    public static byte ALARM_TUE = 0x02;
    public static byte ALARM_WED = 0x04;
    public static byte ALARM_THU = 0x08;
    public static byte ALARM_FRI = 0x10;
    public static byte ALARM_SAT = 0x20;
    public static byte ALARM_SUN = 0x40;
    /**
     * The shadow fields stay false and 0 when the stored string has only six fields.
     */
    private boolean isShadow;
    private int shadowHour;
    private int shadowMinute;


    /**
     * Expects index,enabled,smartWakeup,repetition,hour,minute, optionally followed by
     * isShadow,shadowHour,shadowMinute. The first six must be present and numeric or parsing
     * throws. For "1,false,false,0,7,30" the shadow reads fail and are swallowed, which leaves the
     * shadow off at 00:00.
     */
    public MiBandAlarm(String prefString) {
        String[] prefs = prefString.split(",");
        this.index = Integer.parseInt(prefs[0]);
        this.enabled = Boolean.parseBoolean(prefs[1]);
        this.smartWakeup = Boolean.parseBoolean(prefs[2]);
        this.repetition = Integer.parseInt(prefs[3]);
        this.hour = Integer.parseInt(prefs[4]);
        this.minute = Integer.parseInt(prefs[5]);
        try {
            this.isShadow = Boolean.parseBoolean(prefs[6]);
            this.shadowHour = Integer.parseInt(prefs[7]);
            this.shadowMinute = Integer.parseInt(prefs[8]);
        } catch (Exception e) {

        }
    }


    /**
     * Monday plus Friday gives 0x01 | 0x10 = 0x11, which is 17, and all flags false gives
     * ALARM_ONCE.
     */
    public void setRepetition(boolean mon, boolean tue, boolean wed, boolean thu, boolean fri, boolean sat, boolean sun) {
        this.repetition = ALARM_ONCE |
                (mon ? ALARM_MON : 0) |
                (tue ? ALARM_TUE : 0) |
                (wed ? ALARM_WED : 0) |
                (thu ? ALARM_THU : 0) |
                (fri ? ALARM_FRI : 0) |
                (sat ? ALARM_SAT : 0) |
                (sun ? ALARM_SUN : 0);

    }

    public int getRepetition() {
        return repetition;
    }

    public boolean isRepetitive() {
        return getRepetition() != ALARM_ONCE;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSmartWakeup() {
        return smartWakeup;
    }

    public void setSmartWakeup(boolean smartWakeup) {
        this.smartWakeup = smartWakeup;
    }

    public void setRepetition(int repetition) {
        this.repetition = repetition;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    /**
     * Writes all nine fields in the order the String constructor reads them, so the two must
     * change together.
     */
    public String toPreferences() {
        return String.valueOf(index) + "," +
                String.valueOf(enabled) + "," +
                String.valueOf(smartWakeup) + "," +
                String.valueOf(repetition) + "," +
                String.valueOf(hour) + "," +
                String.valueOf(minute) + "," +
                String.valueOf(isShadow) + "," +
                String.valueOf(shadowHour) + "," +
                String.valueOf(shadowMinute);
    }

    public String getRepetitionDesc(Context context) {
        if (!isRepetitive()) {
            return context.getString(R.string.once);
        }

        List<String> days = new ArrayList<>();
        SparseArray<String> daysArray = new SparseArray<>();
        daysArray.append(0, context.getString(R.string.monday));
        daysArray.append(1, context.getString(R.string.tuesday));
        daysArray.append(2, context.getString(R.string.wednesday));
        daysArray.append(3, context.getString(R.string.thursday));
        daysArray.append(4, context.getString(R.string.friday));
        daysArray.append(5, context.getString(R.string.saturday));
        daysArray.append(6, context.getString(R.string.sunday));

        // Tests bits 0 to 6 only, so repetition 17 yields Monday, Friday in the context's
        // language.
        for (int i = 0; i <= 6; i++) {

            if (BigInteger.valueOf(repetition).testBit(i)) {
                days.add(daysArray.get(i));
            }
        }
        return StringUtils.join(days, ", ");
    }

    /**
     * Days are 1-based, from Monday = 1 to Sunday = 7, so repetition 17 yields [1, 5].
     */
    public List<Integer> getRepeatingDays() {
        List<Integer> days = new ArrayList<>();

        for (int i = 0; i <= 6; i++) {

            if (BigInteger.valueOf(repetition).testBit(i)) {
                days.add(i + 1);
            }
        }
        return days;
    }


    /**
     * Builds eleven bytes: a fixed leading byte, the index, the enabled flag, the six bytes the
     * converter makes from the next ring time, a smart-wakeup byte and the raw repetition mask.
     */
    public byte[] getDataForMiBand1() {
        byte[] converted_bytes = MiBandDateConverter.calendarToRawBytes(getAlarmCalendar());
        byte[] data = new byte[]{
                0x4,
                (byte) getIndex(),
                (byte) (isEnabled() ? 0x1 : 0x0),
                converted_bytes[0],
                converted_bytes[1],
                converted_bytes[2],
                converted_bytes[3],
                converted_bytes[4],
                converted_bytes[5],
                (byte) (isSmartWakeup() ? 0x1e : 0x0),
                (byte) getRepetition()
        };
        return data;
    }


    public byte[] getDataForMiBand2() {
        Calendar alarm = isShadow ? getShadowAlarmCalendar() : getAlarmCalendar();

        // The enabled flag rides in the top bit of the index byte, so index 2 enabled becomes
        // 0x82, and indexes must stay below 0x80.
        int m = 0x0;
        if (isEnabled()) {
            m += 0x80;
        }
        // A one-off alarm sends 0x80 in the day byte, and a repeating one sends its day mask.
        int includingCalendar = (isRepetitive() ? getRepetition() : 0x80);

        byte[] data = new byte[]{
                0x2,
                (byte) (getIndex() + m),
                (byte) alarm.get(Calendar.HOUR_OF_DAY),
                (byte) alarm.get(Calendar.MINUTE),
                (byte) includingCalendar
        };
        return data;
    }


    /**
     * Uses today's date at the shadow hour and minute and never rolls over to the next day.
     */
    private Calendar getShadowAlarmCalendar() {
        Calendar shadowAlarm = Calendar.getInstance();
        shadowAlarm.set(Calendar.HOUR_OF_DAY, shadowHour);
        shadowAlarm.set(Calendar.MINUTE, shadowMinute);
        return shadowAlarm;
    }

    /**
     * Uses today's date, with seconds and milliseconds taken from now. Only a one-off alarm whose
     * time has passed moves to tomorrow, so a repeating alarm can come back in the past. At 09:00,
     * a one-off 07:30 alarm returns tomorrow at 07:30.
     */
    public Calendar getAlarmCalendar() {

        Calendar alarm = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        alarm.set(Calendar.HOUR_OF_DAY, hour);
        alarm.set(Calendar.MINUTE, minute);

        if (now.after(alarm) && getRepetition() == ALARM_ONCE) {
            alarm.add(Calendar.DATE, 1);
        }
        return alarm;
    }


    private List<Calendar> getCalendarsInNextWeek() {
        List<Calendar> alarms = new ArrayList<>();
        List<Integer> repetitionDays = getRepeatingDays();
        Calendar rightNow = Calendar.getInstance();
        // Must use the same 1-to-7 numbering as getRepeatingDays for the comparisons below to
        // match.
        int week_day = TimeHelper.translateDayOfWeek(rightNow.get(Calendar.DAY_OF_WEEK));

        // Walks seven consecutive days starting today and maps 0 back to 7, so with week_day 3 it
        // checks 3, 4, 5, 6, 7, 1, 2.
        for (int i = week_day; i < week_day + 7; i++) {
            int dayToCheck = i % 7;
            if (dayToCheck == 0) dayToCheck = 7;
            if (repetitionDays.contains(dayToCheck)) {
                Calendar alarm = Calendar.getInstance();
                alarm.set(Calendar.HOUR_OF_DAY, hour);
                alarm.set(Calendar.MINUTE, minute);
                // A day before today gets a negative offset that is pushed a week forward below,
                // so week_day 3 and day 1 gives -2 + 7 = 5 days ahead. Today's own day moves a
                // week only if its time has already passed.
                alarm.add(Calendar.DATE, dayToCheck - week_day);
                if (dayToCheck < week_day) {
                    alarm.add(Calendar.DATE, 7);
                }
                if (dayToCheck == week_day && rightNow.after(alarm)) {
                    alarm.add(Calendar.DATE, 7);
                }
                alarms.add(alarm);
            }
        }
        // Sorting puts the soonest ring time first, which getNextAlarmTime takes as index 0.
        Collections.sort(alarms, new CalendarComparator());
        return alarms;
    }


    class CalendarComparator implements Comparator<Calendar> {

        @Override
        public int compare(Calendar c1, Calendar c2) {
            return c1.getTimeInMillis() < c2.getTimeInMillis() ? -1 : 1;
        }
    }


    /**
     * A repeating alarm takes the earliest of the coming week's times, and a one-off alarm uses
     * getAlarmCalendar's today-or-tomorrow rule.
     */
    public Calendar getNextAlarmTime() {
        if (isRepetitive()) {
            return getCalendarsInNextWeek().get(0);
        } else {
            return getAlarmCalendar();
        }
    }


    /**
     * Copies only the hour and minute, and the shadow still has to be switched on with setShadow
     * to take effect.
     */
    public void setShadowTime(Calendar shadowTime) {
        this.shadowHour = shadowTime.get(Calendar.HOUR_OF_DAY);
        this.shadowMinute = shadowTime.get(Calendar.MINUTE);
    }

    public boolean isShadow() {
        return isShadow;
    }

    public void setShadow(boolean isShadow) {
        this.isShadow = isShadow;
    }


    /**
     * Compares only today's hour and minute with now, whatever the repetition or enabled state.
     */
    public boolean isPast() {
        Calendar alarm = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        alarm.set(Calendar.HOUR_OF_DAY, hour);
        alarm.set(Calendar.MINUTE, minute);
        return now.after(alarm);
    }
}
