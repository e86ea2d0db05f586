/*
 * Listener with two callbacks: one receives an average rate, the other an instant reading.
 */
package com.galvovex.fit.miband.heartrate;

public interface HeartRateMeasuredListener {
    void heartRateAverageMeasured(int averageRate);
    void heartRateMeasured(int instantRate);
}
