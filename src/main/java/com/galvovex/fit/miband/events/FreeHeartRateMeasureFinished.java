package com.galvovex.fit.miband.events;

/**
 * discription : Free heart rate measure finished
 */
public class FreeHeartRateMeasureFinished {
}
