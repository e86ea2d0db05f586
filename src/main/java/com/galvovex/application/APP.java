/*
 * Application subclass that holds its own instance in a static field, set in onCreate, for code
 * that has no Context at hand. On start it sets up the ActiveAndroid database and then OneSignal,
 * whose ids arrive later through a handler and go to default shared preferences. The static
 * preference helpers all use the application context's default SharedPreferences and write with
 * commit. Missing keys read as "", 0 or false. The last few helpers cache images through Glide and
 * write to the log under one tag.
 */
package com.galvovex.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.galvovex.fit.activeandroid.ActiveAndroid;
import com.galvovex.fit.ble.AppConfig;
import com.galvovex.fit.helpers.PreferencesHelper;
import com.onesignal.OneSignal;

/**
 * The application: one instance per process, the preference helpers every screen uses, and the
 * set-up of push and of the band's database.
 */
public class APP extends Application {

    /**
     * Null until onCreate runs, so getInstance and getContext must only be called after the
     * application has been created.
     */
    private static APP instance;
    /**
     * Created on the first getPreferences call and reused after that.
     */
    private PreferencesHelper preferences;
    private int batteryLevel;
    private String firmwareVersion;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ActiveAndroid.initialize(this);
        initOneSignal();
    }

    /**
     * Push taps go to GalvoVexOneSignalOpenedHandler; the player id is kept for the login and
     * sign-up requests. The OneSignal app id is read from the manifest.
     */
    private void initOneSignal() {
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new GalvoVexOneSignalOpenedHandler(this))
                .init();
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                // May run well after onCreate has returned, so it uses APP.this rather than a
                // screen's context.
                setPreference(APP.this, Preference.ONE_SIGNAL_USER_ID, userId);
                setPreference(APP.this, Preference.ONE_SIGNAL_REG_ID, registrationId);
            }
        });
    }

    public static APP getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public PreferencesHelper getPreferences() {
        if (preferences == null) {
            preferences = new PreferencesHelper(this);
        }
        return preferences;
    }

    public boolean isPremium() {
        // Reads false when the flag was never stored.
        return getPreferences().getBoolean(AppConfig.IS_PREMIUM, false);
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    private static SharedPreferences prefs(Context context) {
        // The application context is always used, so callers passing any Activity share one
        // preferences file and no Activity is kept.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static void setPreference(Context context, String key, String value) {
        // commit writes before returning, so a following read sees the value at once, but the call
        // blocks the thread it runs on.
        prefs(context).edit().putString(key, value).commit();
    }

    public static void setPreference(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static void setPreference(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static String getStringPref(Context context, String key) {
        // Absent keys give "", not null, so callers test for emptiness rather than null.
        return prefs(context).getString(key, "");
    }

    public static int getIntPref(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static boolean getBooleanPref(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void removePreference(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }

    /**
     * Drops the per-category resume marks the sync tasks keep between pages.
     */
    public static void clearSyncDatePreference(Context context) {
        // One editor and one commit, so all the marks are removed together.
        prefs(context).edit()
                .remove(Preference.LAST_DOCTOR_DATE)
                .remove(Preference.LAST_EVENT_DATE)
                .remove(Preference.LAST_RECORD_DATE)
                .remove(Preference.LAST_DRUG_DATE)
                .remove(Preference.LAST_MEDICATION_DATE)
                .remove(Preference.LAST_VACCINATION_DATE)
                .remove(Preference.LAST_ALLERGIES_DATE)
                .remove(Preference.LAST_MEDICAL_HISTORY_DATE)
                .remove(Preference.LAST_DELAYED_RESPONSE_DATE)
                .remove(Preference.LAST_STATISTIC_DATE)
                .remove(Preference.LAST_CHART_INFO_DATE)
                .remove(Preference.LAST_MEDICAL_QUESTION_DATE)
                .commit();
    }

    public static boolean isAccessCode(Context context) {
        return getBooleanPref(context, Preference.IS_ACCESS_CODE);
    }

    public static String getOneSignalUserId(Activity activity) {
        return getStringPref(activity, Preference.ONE_SIGNAL_USER_ID);
    }

    /**
     * Fetches the image into Glide's disk cache so it shows offline later.
     */
    public static void downloadImageCache(Context context, String url) {
        // Loads at original size into the cache without decoding into any view, tied to the
        // application context so no screen's lifecycle cancels it.
        Glide.with(context.getApplicationContext()).load(url)
                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }

    public static void log(String message) {
        // String.valueOf turns a null message into "null", so Log always gets a non-null string.
        Log.d(Config.APP_NAME, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(Config.APP_NAME, String.valueOf(message));
    }
}
