/*
 * Packs an enum event and an optional payload into explicit intents under the keys
 * arg_action_event and arg_action_data. It then sends them one of two ways: ServiceStatusType
 * events go out as a broadcast to UiBroadcastReceiver, while ServiceRequestType events start
 * BleCommunicationService directly.
 */
package com.galvovex.fit.ble.communication;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.galvovex.fit.ble.BleCommunicationService;

import java.io.Serializable;

public class BroadcastSender {
    private Context _context;

    public BroadcastSender(Context context) {
        _context = context;
    }

    public void sendBroadcast(ServiceRequestType event) {
        Intent intent = generateServiceRequestIntent();
        intent.putExtra("arg_action_event", event);
        sendIntentToBackgroundService(intent);
    }

    public void sendBroadcast(ServiceStatusType event) {
        Intent intent = generateServiceStatusIntent();
        intent.putExtra("arg_action_event", event);
        sendIntent(intent);
    }

    public void sendBroadcast(ServiceStatusType event, Serializable payload) {
        Intent intent = generateServiceStatusIntent();
        intent.putExtra("arg_action_event", event);
        intent.putExtra("arg_action_data", payload);
        sendIntent(intent);
    }

    public void sendBroadcast(ServiceRequestType event, Serializable payload) {
        Intent intent = generateServiceRequestIntent();
        intent.putExtra("arg_action_event", event);
        intent.putExtra("arg_action_data", payload);
        sendIntentToBackgroundService(intent);
    }

    /**
     * For a String argument Java picks this overload over the Serializable one, so the payload is
     * stored as a string extra.
     */
    public void sendBroadcast(ServiceRequestType event, String payload) {
        Intent intent = generateServiceRequestIntent();
        intent.putExtra("arg_action_event", event);
        intent.putExtra("arg_action_data", payload);
        sendIntentToBackgroundService(intent);
    }

    private void sendIntent(Intent intent) {
        _context.sendBroadcast(intent);
    }

    /**
     * From API 26 the service is started as a foreground service, which Android then expects to
     * call startForeground shortly; older versions use startService.
     */
    private void sendIntentToBackgroundService(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            _context.startForegroundService(intent);
        else
            _context.startService(intent);
    }

    /**
     * The explicit component means only UiBroadcastReceiver in this app receives the broadcast.
     */
    private Intent generateServiceStatusIntent() {
        Intent intent = new Intent();
        intent = new Intent(_context, UiBroadcastReceiver.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    private Intent generateServiceRequestIntent() {
        Intent intent = new Intent();
        intent = new Intent(_context, BleCommunicationService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }
}
