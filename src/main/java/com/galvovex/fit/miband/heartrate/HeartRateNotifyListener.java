/*
 * Single-method listener that receives one heart rate value per onNotify call.
 */
package com.galvovex.fit.miband.heartrate;

public interface HeartRateNotifyListener {
    void onNotify(int heartRate);
}
