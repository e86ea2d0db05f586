/*
 * Routes a user's tap on a OneSignal push notification into DashboardActivity. The payload's extra
 * data is logged first. When the notification has action buttons, the first button's id and the
 * body text decide the route. A numeric id goes straight to the live dashboard's alert if it is
 * showing; otherwise the id is parked in static Constants fields and the dashboard is launched. A
 * non-numeric id clears those fields and launches the dashboard only when it is not already shown.
 * The APP instance passed in is the context used for every launch.
 */
package com.galvovex.application;

import android.content.Intent;
import android.os.Bundle;

import com.galvovex.activity.DashboardActivity;
import com.galvovex.util.Constants;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class GalvoVexOneSignalOpenedHandler implements OneSignal.NotificationOpenedHandler {

    private APP application;
    public GalvoVexOneSignalOpenedHandler (APP application) {
        this.application = application;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        OSNotificationAction.ActionType actionType = result.action.type;
        JSONObject data = result.notification.payload.additionalData;
        if (data != null) {
            APP.logError("OneSignalExample - additionalData : " + data.toString());
            // optString returns the null fallback when "customkey" is absent, so the second log
            // line runs only for payloads that carry that key.
            String customKey = data.optString("customkey", null);
            if (customKey != null)
                APP.logError("OneSignalExample - customkey set with value: " + customKey);
        }
        String notifId = "";
        String notifBody = "";


        if (result.notification.payload.actionButtons != null) {
            // Only the first action button is read; its id becomes the notification id, and the
            // body text goes with it.
            notifId = String.valueOf(result.notification.payload.actionButtons.get(0).id);
            notifBody =  String.valueOf(result.notification.payload.body);
            // StringUtils.isNumeric needs every character to be a digit, so "42" takes the alert
            // path, while "abc", an empty id or "null" falls to the else branch.
            if(StringUtils.isNumeric(notifId)){
                if(DashboardActivity.isActivityShowns()){
                    DashboardActivity.instance.showAlert(notifId, notifBody);
                }
                else{
                    // The id and body are kept in static Constants fields, not in the intent; the
                    // bundle carries only the two boolean flags.
                    Constants.NOTIF_ID = notifId;
                    Constants.NOTIF_BODY = notifBody;
                    // Starting an activity from the application context needs
                    // FLAG_ACTIVITY_NEW_TASK; REORDER_TO_FRONT brings an existing dashboard
                    // forward instead of stacking a new one.
                    Intent i = new Intent(application, DashboardActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("IS_FROM_PUSH_NOTIF", true);
                    bundle.putBoolean("IS_FROM_LOADING_PAGE", false);
                    i.putExtras(bundle);
                    application.startActivity(i);
                }
            }
            else{
                if(!DashboardActivity.isActivityShowns()){
                    // Clearing the shared fields means values left by an earlier numeric
                    // notification do not remain set for this launch.
                    Constants.NOTIF_ID = "";
                    Constants.NOTIF_BODY = "";
                    Intent i = new Intent(application, DashboardActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("IS_FROM_PUSH_NOTIF", true);
                    bundle.putBoolean("IS_FROM_LOADING_PAGE", false);
                    i.putExtras(bundle);
                    application.startActivity(i);
                }
            }
        }

        // Button taps are only logged; the routing above does not depend on which button was
        // pressed.
        if (actionType == OSNotificationAction.ActionType.ActionTaken){
            APP.logError("OneSignalExample - utton pressed with id: " + result.action.actionID);
        }
    }

    /**
     * Builds the same dashboard intent as above plus three string extras; bookingId is stored
     * under the profile-id key and clinicId under the clinic-name key.
     */
    private void startAppAcceptRequestClinic(String modelName, String bookingId, String clinicId){
        Intent i = new Intent(application, DashboardActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_FROM_PUSH_NOTIF", true);
        bundle.putBoolean("IS_FROM_LOADING_PAGE", false);
        bundle.putString("PUSH_NOTIF_MODEL_NAME", modelName);
        bundle.putString("PUSH_NOTIF_CURRENT_PROFILE_ID", bookingId);
        bundle.putString("PUSH_NOTIF_CURRENT_CLINIC_NAME", clinicId);
        i.putExtras(bundle);
        application.startActivity(i);
    }
}
