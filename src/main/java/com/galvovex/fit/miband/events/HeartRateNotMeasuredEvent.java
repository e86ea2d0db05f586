package com.galvovex.fit.miband.events;

/**
 * discription : hear rate not measur
 *  未測定event
 */
public class HeartRateNotMeasuredEvent {
}
