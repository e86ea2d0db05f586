/*
 * Immutable event telling subscribers whether a heart rate scan is active; a missing extra reads
 * as false.
 */
package com.galvovex.fit.ble.communication.uievents;

public class HeartRateScanActiveEvent extends Event{
    private final boolean isActive;

    public HeartRateScanActiveEvent(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean isActive() {
        return isActive;
    }
}
