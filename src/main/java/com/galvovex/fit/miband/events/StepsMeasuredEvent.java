/*
 * Event carrying a single step count in a public mutable int, set by the constructor.
 */
package com.galvovex.fit.miband.events;

import com.galvovex.fit.ble.communication.uievents.Event;

/**
 * discription : meas steps event
 */
public class StepsMeasuredEvent extends Event {
    public int steps = 0;

    public StepsMeasuredEvent(int steps) {
        this.steps = steps;
    }
}
