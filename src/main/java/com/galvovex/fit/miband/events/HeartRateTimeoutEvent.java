package com.galvovex.fit.miband.events;

/**
 * discription : heart rate timeout
 */
public class HeartRateTimeoutEvent {
}
