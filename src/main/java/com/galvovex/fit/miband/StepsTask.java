/*
 * Timer task that clears the manager's steps buffer on each run and then calls its average-steps
 * measurement, in that order.
 */
package com.galvovex.fit.miband;

import java.util.TimerTask;

public class StepsTask extends TimerTask {

    MeasurementsManager manager;

    public StepsTask(MeasurementsManager mMeasurementsManager) {
        this.manager = mMeasurementsManager;
    }
    @Override
    public void run() {
        manager.clearStepsBuffer();
        manager.measureAVGSteps();
    }
}
