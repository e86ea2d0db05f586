package com.galvovex.fit.miband.events;

/**
 * discription : terminate heart rate measure
 */
public class StopHeartRateMeasureEvent {

}
