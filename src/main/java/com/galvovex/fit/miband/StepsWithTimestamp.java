/*
 * Holds one step count with the time it was read.
 */
package com.galvovex.fit.miband;

public class StepsWithTimestamp {
    public int steps;
    public long timestamp;

    public StepsWithTimestamp(int steps, long timestamp) {
        this.steps = steps;
        this.timestamp = timestamp;
    }
}
