/*
 * Converts calendars to and from the band's packed time bytes and finds connected bands.
 * getTimeBytes builds the date time either with seconds in the Current Time layout or with a
 * trailing time zone byte. fromTimeBytes reads such bytes back and uses the eighth byte, when
 * present, as the band's zone. Both directions measure zones in quarter hours. getConnectedMiBands
 * asks the system for GATT-connected devices and wraps the ones whose names match a band prefix.
 */
package com.galvovex.fit.miband;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.galvovex.fit.ble.MiBandDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Times are packed as the GATT Date Time (year as a little-endian uint16, month 1-12, day, hours,
 * minutes, seconds), followed where noted by the time zone in quarter hours.
 */
public class Utils {

    /**
     * One quarter hour in milliseconds, 900000, the unit of the time zone byte.
     */
    private static final int QUARTER_HOUR = 15 * 60 * 1000;

    public static byte fromUint8(int value) {
        return (byte) (value & 0xFF);
    }

    public static GregorianCalendar createCalendar() {
        return new GregorianCalendar();
    }

    /**
     * SECONDS gives the Current Time (0x2A2B) value: date time, day of week (Monday 1), fractions
     * and adjust reason. MINUTES gives the date time without seconds, then the time zone.
     */
    public static byte[] getTimeBytes(Calendar calendar, TimeUnit precision) {
        int year = calendar.get(Calendar.YEAR);
        // The year is split low byte first; for example 2000 (0x07D0) becomes 0xD0, 0x07. Calendar
        // months are 0-based, so one is added.
        byte[] minutes = {
                (byte) (year & 0xFF),
                (byte) ((year >> 8) & 0xFF),
                (byte) (calendar.get(Calendar.MONTH) + 1),
                (byte) calendar.get(Calendar.DAY_OF_MONTH),
                (byte) calendar.get(Calendar.HOUR_OF_DAY),
                (byte) calendar.get(Calendar.MINUTE)
        };
        // MINUTES yields 7 bytes: the six date time bytes, then the zone.
        if (precision == TimeUnit.MINUTES) {
            return join(minutes, new byte[]{timeZone(calendar)});
        }
        // Calendar numbers Sunday 1 to Saturday 7, but the characteristic numbers Monday 1 to
        // Sunday 7. SUNDAY (1) maps to 7 and MONDAY (2) maps to 1.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : calendar.get(Calendar.DAY_OF_WEEK) - 1;
        // SECONDS yields 10 bytes; the two trailing zeros fill the fractions and adjust reason
        // fields.
        return join(minutes, new byte[]{(byte) calendar.get(Calendar.SECOND), (byte) dayOfWeek, 0, 0});
    }

    /**
     * Reads a date time with seconds; an eighth byte is the band's time zone.
     */
    public static Calendar fromTimeBytes(byte[] bytes) {
        GregorianCalendar calendar = createCalendar();
        // The zone has to be set before clear and set so the fields are read in the band's zone.
        // bytes[7] is signed, so 8 gives +2 hours and -4 gives -1 hour.
        if (bytes.length > 7) {
            calendar.setTimeZone(new SimpleTimeZone(bytes[7] * QUARTER_HOUR, "band"));
        }
        // clear() zeroes the milliseconds and any fields left over from the current time, which
        // set() below does not overwrite.
        calendar.clear();
        calendar.set((bytes[0] & 0xFF) | ((bytes[1] & 0xFF) << 8),
                (bytes[2] & 0xFF) - 1,
                bytes[3] & 0xFF,
                bytes[4] & 0xFF,
                bytes[5] & 0xFF,
                bytes[6] & 0xFF);
        return calendar;
    }

    private static byte timeZone(Calendar calendar) {
        // Adds the DST offset, so the byte reflects the zone in effect at the calendar's instant;
        // for UTC+5:30 it is 19800000 / 900000 = 22. Integer division truncates offsets that are
        // not whole quarter hours.
        return (byte) ((calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / QUARTER_HOUR);
    }

    public static byte[] join(byte[] first, byte[] second) {
        byte[] joined = new byte[first.length + second.length];
        System.arraycopy(first, 0, joined, 0, first.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }

    public static List<BluetoothDevice> getConnectedDevices(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Returns only devices connected over the GATT profile.
        return manager.getConnectedDevices(BluetoothProfile.GATT);
    }

    public static List<MiBandDevice> getConnectedMiBands(Context context) {
        List<MiBandDevice> bands = new ArrayList<>();
        for (BluetoothDevice device : getConnectedDevices(context)) {
            if (isMiBand(device)) {
                bands.add(new MiBandDevice(device));
            }
        }
        return bands;
    }

    /**
     * Matches case-insensitively on the name's prefix; a device that reports no name is never
     * treated as a band.
     */
    public static boolean isMiBand(BluetoothDevice device) {
        String name = device.getName();
        if (name == null) {
            return false;
        }
        name = name.toLowerCase();
        return name.startsWith("mi band") || name.startsWith("mi smart band");
    }
}
