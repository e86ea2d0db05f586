package com.galvovex.fit.miband.api;

import android.content.Context;
import android.content.Intent;

import com.galvovex.fit.listener.NotifyListener;

/**
 * Turns a press of the band's button into the "start.measure" broadcast, which toggles a heart
 * rate measurement.
 */
public class MiBandButtonListener {
    private static final String ACTION_START_MEASURE = "start.measure";

    public static void init(final Context context, MiBandBleIO io) {
        io.setNotifyListener(MiBandUUID.CHARACTERISTIC_BUTTON, new NotifyListener() {
            @Override
            public void onNotify(byte[] data) {
                context.sendBroadcast(new Intent(ACTION_START_MEASURE));
            }
        });
    }
}
