/*
 * Counts down once and, when time runs out and the app is not premium, posts
 * FreeHeartRateMeasureFinished and broadcasts a heart-rate scan stop.
 */
package com.galvovex.fit.miband;

import android.content.Context;
import android.os.CountDownTimer;

import com.galvovex.application.APP;
import com.galvovex.fit.ble.communication.BroadcastSender;
import com.galvovex.fit.ble.communication.ServiceRequestType;
import com.galvovex.fit.miband.events.FreeHeartRateMeasureFinished;

import org.greenrobot.eventbus.EventBus;

public class FreeVersionTimer extends CountDownTimer {

    private final Context context;

    public FreeVersionTimer(Context context) {
        // 600,000,000 ms is about 6.9 days; the 1 s ticks do nothing.
        super(600_000_000L, 1000L);
        this.context = context;
    }

    @Override
    public void onTick(long l) {

    }

    @Override
    public void onFinish() {
        // Premium status is checked at finish time, not at start.
        if (!APP.getInstance().isPremium()) {
            EventBus.getDefault().post(new FreeHeartRateMeasureFinished());
            new BroadcastSender(context).sendBroadcast(ServiceRequestType.EVENT_HEART_RATE_SCAN_STOP);
        }
    }
}
