package com.galvovex.fit.miband.events;

/**
 * discription : heart rate alert
 */
public class HeartRateAlarmEvent {
}
