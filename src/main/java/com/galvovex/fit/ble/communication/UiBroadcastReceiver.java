/*
 * Turns status broadcasts into EventBus events for the UI. onReceive accepts only
 * ServiceStatusType events, EventFactory maps each one to an event object that gets posted, and
 * single heart rate readings are also saved to the database.
 */
package com.galvovex.fit.ble.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvovex.fit.ble.communication.uievents.EventFactory;
import com.galvovex.fit.helpers.DatabaseHelper;

import org.greenrobot.eventbus.EventBus;

public class UiBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {


        // instanceof is false for a missing extra, so null events and request types are ignored.
        if(intent.getSerializableExtra("arg_action_event") instanceof ServiceStatusType)
        {
            ServiceStatusType event = (ServiceStatusType) intent.getSerializableExtra("arg_action_event");

            handleMessage(event, intent);
        }
    }

    private void sendEvent(Object event){
        if(event != null)
        EventBus.getDefault().post(event);
    }

    private void handleMessage(ServiceStatusType event, Intent intent){
        if(event != null)
        sendEvent(EventFactory.getEvent(event, intent));

        // EventFactory has no case for this status, so a bare Event was posted just before the
        // value is saved.
        if(event == ServiceStatusType.STATUS_SINGLE_HEART_RATE){
            // A missing data extra yields 0, and that 0 is saved.
            int heartRateValue = intent.getIntExtra("arg_action_data", 0);
            DatabaseHelper.saveSingleHeartRateToDatabase(heartRateValue);
        }
    }

}
