package com.galvovex.fit.miband.heartrate;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Collection that, once it holds more than 7 entries, transmits their average
 * (leaving out the highest value) and starts over
 */
public class HeartRateList extends ArrayList<Integer> {
    HeartRateMeasuredListener listener;

    public void setAverageListener(HeartRateMeasuredListener listener) {
        this.listener = listener;
    }

    /**
     * Values of zero or below are rejected with false and nobody is notified. A null argument
     * throws NullPointerException on unboxing. setAverageListener must be called before the first
     * accepted value, because the listener is invoked without a check. Only this single-element
     * add filters and reports. Other ArrayList insertion methods do not.
     */
    @Override
    public boolean add(Integer object) {
        if (object <= 0) return false;
        boolean ret = super.add(object);
        listener.heartRateMeasured(object);
        // Fires on the eighth accepted value, and the list is then emptied for the next batch.
        if (size() > 7) {
            listener.heartRateAverageMeasured(getAverage());
            clear();
        }
        return ret;
    }

    private int getAverage() {
        Integer max = Collections.max(this);
        int sum = 0;
        for (int i : this) {
            sum += i;
        }
        // Only one copy of the maximum is dropped, and the division truncates. Example:
        // 70,72,71,69,73,90,70,71 sums to 586, and (586-90)/7 = 70.
        return (sum - max) / (this.size() - 1);
    }
}
