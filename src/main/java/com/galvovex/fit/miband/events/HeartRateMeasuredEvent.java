/*
 * Event carrying one heart rate int, set by the constructor and kept in a public mutable field.
 */
package com.galvovex.fit.miband.events;

import com.galvovex.fit.ble.communication.uievents.Event;

public class HeartRateMeasuredEvent extends Event {
    public int heartRate = 0;
    public HeartRateMeasuredEvent(int heartRate) {
        this.heartRate = heartRate;
    }
}
