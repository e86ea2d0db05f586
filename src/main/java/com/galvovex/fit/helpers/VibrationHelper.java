/*
 * Asks the band to vibrate by broadcasting an EVENT_VIBRATE request. The payload is the bytes of
 * the "vibration_type" setting, which falls back to Protocol.VIBRATION_WITH_LED_STRING when unset.
 */
package com.galvovex.fit.helpers;

import android.content.Context;
import android.preference.PreferenceManager;

import com.galvovex.fit.ble.communication.BroadcastSender;
import com.galvovex.fit.ble.communication.ServiceRequestType;
import com.galvovex.fit.miband.api.Protocol;

public class VibrationHelper {

    public static void sendDefaultVibrationToBand(Context context) {
        BroadcastSender sender = new BroadcastSender(context);
        String defaultVibrationType = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("vibration_type", Protocol.VIBRATION_WITH_LED_STRING);
        sender.sendBroadcast(ServiceRequestType.EVENT_VIBRATE, defaultVibrationType.getBytes());
    }
}
