/*
 * Event carrying one heart rate, unlike HeartRateMeasuredEvent in a final field that cannot change
 * after construction.
 */
package com.galvovex.fit.miband.events;

import com.galvovex.fit.ble.communication.uievents.Event;

/**
 * discription : single heart rate measured event
 */
public class SingleHeartRateMeasuredEvent extends Event {
    public final int heartRate;

    public SingleHeartRateMeasuredEvent(final int heartRate) {
        this.heartRate = heartRate;
    }
}
