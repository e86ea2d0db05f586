package com.galvovex.fit.miband.api;

/**
 * Command payloads. Responses on the Mi Band 2 characteristics come back as
 * {0x10, command, status}, status 1 meaning success.
 */
public class Protocol {
    public static final byte[] CONTINOUS_HEART_RATE_SCAN_START = {0x15, 0x01, 0x01};
    public static final byte[] CONTINOUS_HEART_RATE_SCAN_CONTINUE = {0x16};
    public static final byte[] CONTINOUS_HEART_RATE_SCAN_STOP = {0x15, 0x01, 0x00};

    public static final byte[] ENABLE_REALTIME_STEPS_NOTIFY = {0x03, 0x01};
    public static final byte[] DISABLE_REALTIME_STEPS_NOTIFY = {0x03, 0x00};

    // an Alert Level (0x2A06) value: 1 is a mild alert
    public static final byte[] VIBRATION_WITH_LED = {0x01};
    public static final String VIBRATION_WITH_LED_STRING = new String(VIBRATION_WITH_LED);

    // the pair characteristic reads back this same byte once paired
    public static final byte[] PAIR = {0x02};

    public static final byte[] COMMAND_FETCH_DATA = {0x06};
    public static final byte[] COMMAND_STOP_SYNC_DATA = {0x11};

    // ends an upload of a file other than firmware, after command 4 has been acknowledged
    public static final byte[] COMMAND_FIRMWARE_FINISH_RES = {0x05, 0x01};

    public static class MIBAND2 {
        // follows command 1, which sets the start time of the fetch
        public static final byte[] COMMAND_FETCH_DATA = {0x02};
        public static final byte[] RESPONSE_FINISH_SUCCESS = {0x10, 0x02, 0x01};
    }

    public static class MIBAND4 {
        // an Alert Level (0x2A06) value: 2 is a high alert
        public static final byte[] VIBRATION = {0x02};
    }
}
