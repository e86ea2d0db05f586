/*
 * Intercepts each incoming OneSignal notification before it is shown, tints it with the app's tint
 * color through a NotificationCompat extender, and displays it with those override settings. The
 * Android notification id that comes back is then logged.
 */
package com.galvovex.application;

import android.support.v4.app.NotificationCompat;

import com.galvovex.R;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationReceivedResult;

public class GalvoVexOneSignalReceiver extends NotificationExtenderService {
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        OverrideSettings overrideSettings = new OverrideSettings();
        // The extender receives the builder before the notification is built, so setColor here
        // changes only the accent color and leaves the content unchanged.
        overrideSettings.extender = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                // Tints the notification with the app's tint color.
                return builder.setColor(getBaseContext().getResources().getColor(R.color.tint_color));
            }
        };

        OSNotificationDisplayedResult displayedResult = displayNotification(overrideSettings);
        APP.logError("OneSignalExample - Notification displayed with id: " + displayedResult.androidNotificationId);

        return false;
    }
}
