/*
 * Builds each constant from a 16-bit short id placed into the Bluetooth SIG base UUID. Several of
 * the constants share a short id, so they compare equal even though their names differ. The nested
 * MIBAND2 class holds ids whose names clash with the outer ones.
 */
package com.galvovex.fit.miband.api;

import java.util.UUID;

/**
 * GATT UUIDs of the band, all in the Bluetooth SIG base form. The first group are SIG-assigned
 * services and characteristics; the band's own characteristics use the short ids below.
 */
public class MiBandUUID {
    /**
     * %04x writes the short id as four lowercase hex digits; for example 0x2A37 gives
     * 00002a37-0000-1000-8000-00805f9b34fb.
     */
    private static final String BASE = "0000%04x-0000-1000-8000-00805f9b34fb";

    /**
     * BASE is a compile-time constant string, so it is already available when the static fields
     * below call this method during class initialization.
     */
    private static UUID uuid(int shortId) {
        return UUID.fromString(String.format(BASE, shortId));
    }

    /**
     * The Client Characteristic Configuration descriptor, which is written to turn notifications
     * on or off for a characteristic.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = uuid(0x2902);
    /**
     * SIG Heart Rate Measurement, the characteristic on which heart rate values are notified.
     */
    public static final UUID NOTIFICATION_HEART_RATE_MEASUREMENT = uuid(0x2A37);
    public static final UUID CHARACTERISTIC_HEART_RATE_UUID = uuid(0x2A39);
    public static final UUID CHARACTERISTIC_UUID_VIBRATION = uuid(0x2A06);
    public static final UUID UUID_SERVICE_ALERT_NOTIFICATION_SERVICE = uuid(0x1811);
    public static final UUID UUID_CHARACTERISTIC_NEW_ALERT = uuid(0x2A46);
    public static final UUID CHARACTERISTIC_CURRENT_TIME = uuid(0x2A2B);
    public static final UUID CHARACTERISTIC_FW_VERSION_UUID = uuid(0x2A26);

    // value[1] is the level and value[2] the charging state, so not the SIG Battery Level (0x2A19)
    public static final UUID CHARACTERISTIC_BATTERY_LEVEL_UUID = uuid(0x0006);

    public static final UUID CHARACTERISTIC_NOTIFICATION_UUID = uuid(0xFF03);
    public static final UUID CHARACTERISTIC_USER_INFO_UUID = uuid(0xFF04);
    public static final UUID CHARACTERISTIC_CONTROL_POINT_UUID = uuid(0xFF05);
    public static final UUID CHARACTERISTIC_REALTIME_STEPS_UUID = uuid(0xFF06);
    public static final UUID CHARACTERISTIC_ACTIVITY_DATA_UUID = uuid(0xFF07);
    public static final UUID CHARACTERISTIC_BLE_PARAMS_UUID = uuid(0xFF09);
    public static final UUID CHARACTERISTIC_PAIR_UUID = uuid(0xFF0F);

    /**
     * These two constants share short id 0x0003 and are equal UUIDs, so both names resolve to the
     * same characteristic.
     */
    public static final UUID CHARACTERISTICS_ALARMS_MIBAND2 = uuid(0x0003);
    public static final UUID CONFIGURATION_LANGUAGE = uuid(0x0003);
    public static final UUID CHARACTERISTIC_REALTIME_STEPS_MIBAND2_UUID = uuid(0x0007);
    public static final UUID CHARACTERISTIC_MIBAND2_AUTH = uuid(0x0009);
    public static final UUID CHARACTERISTIC_BUTTON = uuid(0x0010);
    public static final UUID CHARACTERISTIC_MIBAND4_AUTH = uuid(0x0020);

    public static final UUID UUID_CHARACTERISTIC_FIRMWARE = uuid(0x1531);
    public static final UUID UUID_CHARACTERISTIC_FIRMWARE_DATA = uuid(0x1532);

    /**
     * Referred to as MIBAND2.CHARACTERISTIC_ACTIVITY_DATA_UUID, this is 0x0005, while the outer
     * constant of the same name is 0xFF07.
     */
    public static class MIBAND2 {
        public static final UUID CHARACTERISTIC_FETCH_DATA_UUID = uuid(0x0004);
        public static final UUID CHARACTERISTIC_ACTIVITY_DATA_UUID = uuid(0x0005);
    }
}
