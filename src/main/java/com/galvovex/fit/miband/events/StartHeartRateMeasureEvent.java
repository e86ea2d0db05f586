package com.galvovex.fit.miband.events;

/**
 * discription : start heart rate meas event
 */
public class StartHeartRateMeasureEvent {

}
