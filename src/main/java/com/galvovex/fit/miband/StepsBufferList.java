/*
 * Keeps the latest 30 step readings and estimates a steps-per-minute rate from them, treating
 * timestamps as milliseconds.
 */
package com.galvovex.fit.miband;

import java.util.ArrayList;

public class StepsBufferList extends ArrayList<StepsWithTimestamp> {


    /**
     * Adding a 31st entry drops the oldest one, so the size never exceeds 30.
     */
    @Override
    public boolean add(StepsWithTimestamp object) {
        boolean result = super.add(object);
        if(size() > 30) {
            remove(0);
        }
        return result;
    }

    /**
     * Needs at least two readings. A span over 10 seconds uses only the first and last readings.
     * Shorter spans fold each pairwise rate between 1 and 159 into avg=(avg+rate)/2, so rates 100
     * then 120 give 50, then 85.
     */
    public int getAverageStepsPerMinute() {
        if(size() <= 1) return 0;

        if(isLongerThan(10)) {
            StepsWithTimestamp first = get(0);
            StepsWithTimestamp last = get(size() - 1);
            // Both differences are taken first minus last, so their signs cancel: 60 steps over
            // 30000 ms gives 120.
            long diffTime = first.timestamp - last.timestamp;
            double ratio = 60000.0 / diffTime;
            int stepsDiff = first.steps - last.steps;
            return (int) (stepsDiff*ratio);
        } else {
            int avg = 0;
            for(int i = 0; i < size() - 1; i++) {
                StepsWithTimestamp beginning = get(i);
                StepsWithTimestamp end = get(i + 1);
                long diffTime = end.timestamp - beginning.timestamp;
                double ratio = 60000.0 / diffTime;
                int stepsDiff = end.steps - beginning.steps;
                int result = (int) (stepsDiff*ratio);
                if(result > 0 && result < 160) {
                    avg = (avg + result) / 2;
                }
            }
            return avg;
        }
    }

    private boolean isLongerThan(int seconds) {
        return get(0).timestamp + seconds*1000 < get(size() - 1).timestamp;
    }
}
