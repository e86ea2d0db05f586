/*
 * Single-method callback that receives a heart rate value as an int.
 */
package com.galvovex.fit.listener;

public interface HeartRateNotifyListener {
    void onNotify(int heartRate);
}
