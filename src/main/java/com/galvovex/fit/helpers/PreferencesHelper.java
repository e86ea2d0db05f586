package com.galvovex.fit.helpers;

import android.content.Context;

import net.grandcentrix.tray.TrayPreferences;

/**
 * The band's settings, shared by the BLE service and the screens.
 */
public class PreferencesHelper extends TrayPreferences {
    private static final String MODULE = "fit";
    private static final int VERSION = 1;

    public PreferencesHelper(Context context) {
        super(context, MODULE, VERSION);
    }
}
