package com.galvovex.fit.ble;

/**
 * Holds shared constants: time spans in milliseconds, sample sizes, compile-time switches, numeric
 * factors, and the fixed string names used as keys for settings, actions, counters and arguments.
 */
public class AppConfig {

    /**
     * Fixed notification identifier; any code that posts or cancels that notification must use the
     * same value.
     */
    public static final int NOTIFICATION_ID = 100;

    /**
     * 3,600,000 ms is 60 × 60 × 1000, one hour.
     */
    public static final long ONE_HOUR_IN_MILLIS = 3600000;
    /**
     * 120,000 ms, two minutes.
     */
    public static final long TWO_MINUTES = 120000;
    
    /**
     * 10 * 60 * 1000 = 600,000 ms.
     */
    public static final long  TEN_MINUTES = (long)10*60*1000;
    /**
     * The (long) cast makes the product use long arithmetic; 60 × 1000 = 60,000 ms.
     */
    public static final long ONE_MINUTE = (long)60*1000;
    public static final long TEN_SECONDS = (long)10*1000;
    public static final long ONE_SECOND = 1000;
    public static final long FIVE_SECONDS = 5000;
    public static final long TWENTY_SECONDS = 20000;

    public static final long AVERAGE_HEART_RATE_SAMPLE_SIZE = 7;

    public static final String SHOW_CADENCE = "show_cadence";
    /**
     * A plain count of samples, unlike the millisecond values above.
     */
    public static final int CADENCE_SAMPLE_SIZE = 30;

    // Connection timeout in milliseconds
    public static final long CONNECTION_TIMEOUT = TEN_SECONDS;

    // The time in milliseconds when we abort all retries to connect to a device
    public static final long CANCEL_CONNECTION_TIMEOUT = ONE_MINUTE*3;

    // Miband Settings
    public static final String CONNECTED_BAND_MAC_ADDRESS = "mi_band_mac_address";

    /**
     * For these key strings the value, not the constant name, is what any lookup compares, so
     * changing a value stops it matching anything stored under the old text.
     */
    public static final String VIBRATE_EVERY = "vibrate_every";
    /**
     * The stored text is is_premium_new, not is_premium, so code matching it must use this
     * constant rather than a literal.
     */
    public static final String IS_PREMIUM = "is_premium_new";
    public static final String VIBRATION_TYPE = "vibration_type";

    public static final String HEART_RATE_ALARM = "heart_rate_alarm";
    public static final String HEART_RATE_ALARM_VIBRATION_TYPE = "heart_rate_alarm_vibration_type";

    public static final String GOOGLE_FIT_ENABLED = "google_fit_enabled";

    public static final String SECURITY_CIRCLE = "security_circle";

    public static final String MEASUREMENT_FREQUENCY = "measurement_frequency";

    public static final String TOPIC_GLOBAL = "global";

    /**
     * These are compile-time constants that other classes inline, so changing one needs those
     * classes rebuilt.
     */
    public static final boolean SHOW_AWAKE_ASSISTANCE = true;
    public static final boolean SHOW_LANGUAGE_ASSISTANCE = true;

    public static final String GOOGLE_FIT_SYNC = "google_fit_sync";

    public static final String FIRST_RUN = "first_run";

    /**
     * Action names; the group below holds matching names ending in _tapped_count.
     */
    public static final String FIND_PHONE = "find_phone";
    public static final String CALL = "call";
    public static final String PUSH_NOTIFICATION = "push_notification";
    public static final String TAKE_PHOTO = "take_photo";
    public static final String PLAY_MUSIC = "play_music";
    public static final String START_APP = "start_app";
    public static final String REJECT_CALL = "reject_call";
    public static final String START_MEASURE = "start_measure";
    public static final String POLICE_SIREN = "police_siren";

    public static final String FIND_PHONE_TAPPED_COUNT = "find_phone_tapped_count";
    public static final String CALL_TAPPED_COUNT = "call_tapped_count";
    public static final String TAKE_PHOTO_TAPPED_COUNT = "take_photo_tapped_count";
    public static final String PLAY_MUSIC_TAPPED_COUNT = "play_music_tapped_count";
    public static final String START_APP_TAPPED_COUNT = "start_app_tapped_count";
    public static final String REJECT_CALL_TAPPED_COUNT = "reject_call_tapped_count";
    public static final String MEASURE_TAPPED_COUNT = "measure_tapped_count";
    public static final String SAFETY_TAPPED_COUNT = "safety_tapped_count";

    public static final String USER_INFO = "user_info";
    public static final String LANGUAGE = "language";

    /**
     * The value is spelled friend_nnumber, so code reading it must use this constant; a literal
     * friend_number would not match.
     */
    public static final String FRIEND_NUMBER = "friend_nnumber";
    public static final String SESSION_ID_KEY = "session_id";

    /**
     * PUSH_STORE_URL extends API_URL with a further path but repeats the base text instead of
     * concatenating it, so both must be edited together.
     */
    public static final String API_URL = "https://api.fitband.example";
    public static final String PUSH_STORE_URL = "https://api.fitband.example/push/store";

    /**
     * Unlike the rest these are not final, so any code can reassign them at run time and the new
     * value is seen everywhere.
     */
    public static double DUMB_DISTANCE_CONSTANT = 0.61678;
    public static double DUMB_CALORIES_CONSTANT = 0.021414;
    public static double DUMB_CALORIES_CONSTANT1 = 0.017751;


//    ZONES
    public static final String HEART_RATE_ZONES_ENABLED = "heart_rate_zones_enabled";
    public static final String HEART_RATE_ZONES_VIBRATIONS = "heart_rate_zones_vibrations";
    public static final String HEART_RATE_ZONES_AGE = "heart_rate_zones_age";
    public static final String HEART_RATE_ZONES_INTERVAL = "heart_rate_zones_interval";

    public static final String HEART_RATE_ZONES_UPPER_LIMIT = "heart_rate_zones_upper_limit";
    public static final String HEART_RATE_ZONES_LOWER_LIMIT = "heart_rate_zones_lower_limit";

    public static final String HEART_RATE_ZONES_SELECTED_ZONE = "heart_rate_zones_selected_zone";


//    MAPS
    public static final String ARG_ADDRESS = "arg_address";
    public static final String ARG_NAME = "arg_name";
    public static final String ARG_LATLNG = "arg_latlng";
    public static final String ARG_RADIUS = "arg_radius";
}
