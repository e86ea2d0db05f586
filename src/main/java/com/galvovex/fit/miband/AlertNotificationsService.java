/*
 * Watches posted status-bar notifications. For a non-ongoing notification from a package whose
 * AlertNotification entry is active, it broadcasts an intent asking for a write to the new-alert
 * characteristic of the alert notification service. The intent carries the service and
 * characteristic UUIDs and a three-byte value whose last byte is an icon code chosen by package
 * name. Entries are fetched again through getAllAsHashMap on every posted notification.
 */
package com.galvovex.fit.miband;

import android.content.Intent;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.galvovex.fit.database.AlertNotification;
import com.galvovex.fit.miband.api.MiBand;
import com.galvovex.fit.miband.api.MiBandUUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class AlertNotificationsService extends NotificationListenerService {

    private final String TAG = "AlertNotifications";
    private ArrayList<String> allowedApps;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification n) {
        HashMap<String, AlertNotification> all = AlertNotification.getAllAsHashMap();
        Set<String> apps = all.keySet();
        String notificationPackage = n.getPackageName();
        // Ongoing notifications are skipped, and so are packages with no entry or an inactive
        // entry.
        if (!n.isOngoing()) {
            if (apps.contains(notificationPackage)){
                if (all.get(notificationPackage).isActive()) {
                    Intent intent = new Intent();
                    intent.putExtra("SERVICE",
                            MiBandUUID.UUID_SERVICE_ALERT_NOTIFICATION_SERVICE);
                    intent.putExtra("CHARACTERISTICS",
                            MiBandUUID.UUID_CHARACTERISTIC_NEW_ALERT);
                    // The last byte comes from getAppIcon, so a package outside its switch sends 0
                    // in that position.
                    intent.putExtra("VALUE", new byte[]{Utils.fromUint8(-6), Utils.fromUint8(1), getAppIcon(n.getPackageName())});
                    // The action is built from MiBand's package object and class name, so a
                    // receiver must register for exactly the string this expression produces.
                    intent.setAction(MiBand.class.getPackage() + "." + MiBand.class.getName());
                    sendBroadcast(intent);
                }
            }
        }
    }


    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Forwards removals to the base class only on API level 21 and above; on lower levels, a
        // removal is ignored.
        if (Build.VERSION.SDK_INT >= 21) {
            super.onNotificationRemoved(sbn);
        }
    }

    /**
     * Maps a fixed set of package names to icon codes; for example, "com.whatsapp" yields 7, and
     * any other package yields 0.
     */
    private byte getAppIcon(String str) {
        switch (str) {
            case "com.facebook.orca":
                return 28;
            case "com.facebook.katana":
                return 3;
            case "com.whatsapp":
                return 7;
            case "com.twitter.android":
                return 4;
            case "com.snapchat.android":
                return 6;
            case "com.skype.raider":
                return 33;
            case "com.google.android.talk":
                return 36;
            case "com.instagram.android":
                return 35;
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
