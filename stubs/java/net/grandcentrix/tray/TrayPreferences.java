// Stand-in for net.grandcentrix.tray's TrayPreferences (not served): SharedPreferences named after the module, with the getters/put/remove this app calls.
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

import net.grandcentrix.tray.core.ItemNotFoundException;

/**
 * Opened in multi-process mode, as the band services and the screens share these keys.
 */
public class TrayPreferences {

    private final Context context;
    private final String module;

    /**
     * Version is ignored; Tray uses it to run the module's onCreate or onUpgrade.
     */
    public TrayPreferences(Context context, String module, int version) {
        this.context = context.getApplicationContext();
        this.module = module;
    }

    @SuppressWarnings("deprecation")
    private SharedPreferences prefs() {
        return context.getSharedPreferences(module, Context.MODE_MULTI_PROCESS);
    }

    public boolean put(String key, String value) {
        return prefs().edit().putString(key, value).commit();
    }

    public boolean put(String key, int value) {
        return prefs().edit().putInt(key, value).commit();
    }

    public boolean put(String key, long value) {
        return prefs().edit().putLong(key, value).commit();
    }

    public boolean put(String key, boolean value) {
        return prefs().edit().putBoolean(key, value).commit();
    }

    public String getString(String key) throws ItemNotFoundException {
        SharedPreferences prefs = prefs();
        if (!prefs.contains(key)) {
            throw new ItemNotFoundException("Value for key '" + key + "' not found");
        }
        return prefs.getString(key, null);
    }

    /**
     * Types stay as put, so getString on an int throws ClassCastException; Tray keeps strings and
     * converts.
     */
    public String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public boolean remove(String key) {
        return prefs().edit().remove(key).commit();
    }
}
