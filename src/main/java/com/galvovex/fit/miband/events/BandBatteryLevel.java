/*
 * Event holding a battery level and a charging value as public ints.
 */
package com.galvovex.fit.miband.events;

public class BandBatteryLevel {
    public int charging = 0;
    public int level = 0;

    /**
     * The argument order is level first, then charging.
     */
    public BandBatteryLevel(int level, int charging) {
        this.level = level;
        this.charging = charging;
    }
}
