/*
 * Converts minutes or seconds to milliseconds. Multiplying by 1000L makes the result a long.
 */
package com.galvovex.util;

/**
 * Durations in milliseconds.
 */
public class TimeConverter {

    public static long convertToMinute(int minutes) {
        return minutes * 60 * 1000L;
    }

    public static long convertToSecond(int seconds) {
        return seconds * 1000L;
    }
}
