/*
 * Relays request intents to BleCommunicationService. onReceive keeps the context and reads the
 * request event, and handleActionType then forwards every intent, whatever its event, as a freshly
 * built service intent.
 */
package com.galvovex.fit.ble.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galvovex.fit.ble.BleCommunicationService;

public class ServiceBroadcastReceiver extends BroadcastReceiver {
    private Context _context;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(ServiceBroadcastReceiver.class.getSimpleName(), "Message for Service received!");
        // Kept so passTheIntentToService can build and start the intent; replaced on each receive.
        _context = context;

        // A missing extra casts to null; an extra of another type throws ClassCastException.
        ServiceRequestType event = (ServiceRequestType) intent.getSerializableExtra("arg_action_event");

        handleActionType(event, intent);
    }

    private void handleActionType(ServiceRequestType event, Intent intent) {
        passTheIntentToService(intent);
    }

    /**
     * Only the event and data extras are copied; the incoming intent's flags and other extras are
     * dropped.
     */
    private void passTheIntentToService(Intent oldIntent) {
        Intent intent = new Intent(_context, BleCommunicationService.class);
        intent.putExtra("arg_action_event", oldIntent.getSerializableExtra("arg_action_event"));
        intent.putExtra("arg_action_data", oldIntent.getSerializableExtra("arg_action_data"));

        _context.startService(intent);
    }

}
