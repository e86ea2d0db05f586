/*
 * Callback that receives a battery percentage and a status value.
 */
package com.galvovex.fit.miband.api;

public interface BatteryLevelNotifyListener {
    void onNotify(int batteryPercent, int status);
}
