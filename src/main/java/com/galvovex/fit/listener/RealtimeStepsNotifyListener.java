/*
 * Single-method callback that receives a step count as an int.
 */
package com.galvovex.fit.listener;

public interface RealtimeStepsNotifyListener {
    void onNotify(int steps);
}
