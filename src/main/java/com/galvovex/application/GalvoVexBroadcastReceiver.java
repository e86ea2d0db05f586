/*
 * Handles Parse push notifications, reading the JSON in the com.parse.Data extra as a NotifModel.
 * Receipt, dismissal and activity lookup all end in the Parse base behaviour. Opening a
 * notification is handled here instead. If the dashboard is on screen, nothing is launched.
 * Otherwise the user goes to LoadingScreenActivity when the stored current_version preference is
 * behind the installed version code, or to DashboardActivity with the notification's model name in
 * its extras.
 */
package com.galvovex.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.activity.LoadingScreenActivity;
import com.galvovex.model.NotifModel;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.StringUtil;
import com.parse.ParsePushBroadcastReceiver;

public class GalvoVexBroadcastReceiver extends ParsePushBroadcastReceiver {

    /**
     * The payload is parsed and its type read, but nothing acts on the result. Any parse failure,
     * including a null NotifModel from empty JSON, is caught, so super.onPushReceive still runs
     * and the notification is handled as usual.
     */
    @Override
    protected void onPushReceive(Context context, Intent intent) {
        String theType = "";
        String payloadData = intent.getExtras().getString("com.parse.Data");
        if (payloadData != null) {
            Gson gson = new Gson();
            NotifModel notifModel = null;
            try {
                notifModel = gson.fromJson(payloadData, NotifModel.class);
                theType = StringUtil.checkNullString(notifModel.getNotify_type());
                if(theType.equalsIgnoreCase("tips")) {
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onPushReceive(context, intent);

    }

    @Override
    protected void onPushDismiss(Context context, Intent intent) {

        super.onPushDismiss(context, intent);
    }

    /**
     * super.onPushOpen is not called, so the base class's default opening does not happen. Every
     * path either returns or starts an activity itself.
     */
    @Override
    protected void onPushOpen(Context context, Intent intent) {
        APP.logError("Push Clicked");
        String theType = "";
        String theModelName = "";
        String payloadData = intent.getExtras().getString("com.parse.Data");

        // When the dashboard is already showing, the payload is parsed but no activity is started,
        // and the method returns.
        if (DashboardActivity.isActivityShowns()) {
            if (payloadData != null) {
                Gson gson = new Gson();
                NotifModel notifModel = null;
                try {
                    notifModel = gson.fromJson(payloadData, NotifModel.class);
                    theType = StringUtil.checkNullString(notifModel.getNotify_type());
                    if (theType.equalsIgnoreCase("tips")) {
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;

        } else {
            // If the stored version is below the installed version code, the original extras go on
            // to the loading screen so the push payload still reaches it. FLAG_ACTIVITY_NEW_TASK
            // is needed because a receiver's context is not an activity.
            if (APP.getIntPref(context, "current_version") < FunctionUtil.getVersionCode(context)) {
                Intent intent2 = new Intent(context, LoadingScreenActivity.class);
                intent2.putExtras(intent.getExtras());
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent2);
            } else {
                if (payloadData != null) {
                    Gson gson = new Gson();
                    NotifModel notifModel = null;
                    try {
                        notifModel = gson.fromJson(payloadData, NotifModel.class);
                        theType = StringUtil.checkNullString(notifModel.getNotify_type());

                        APP.logError("MODEL NAME NOTIF theType " + theType);
                        // The type check ignores case. A notify_type of TIPS with notify_id 12
                        // yields tips12, while any other type uses model_name. If the payload is
                        // null or fails to parse, the model name stays empty.
                        if (theType.equalsIgnoreCase("tips")) {
                            theModelName = "tips" + StringUtil.checkNullString(notifModel.getNotify_id());
                        } else {
                            theModelName = StringUtil.checkNullString(notifModel.getModel_name());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                APP.logError("MODEL NAME NOTIF RECEIVE" + theModelName);
                // These three extras tell DashboardActivity that it was opened from a push rather
                // than from the loading page, and which model to show.
                Bundle bundle = new Bundle();
                bundle.putBoolean("IS_FROM_PUSH_NOTIF", true);
                bundle.putBoolean("IS_FROM_LOADING_PAGE", false);
                bundle.putString("PUSH_NOTIF_MODEL_NAME", theModelName);


                Intent intent2 = new Intent(context, DashboardActivity.class);
                intent2.putExtras(bundle);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent2);
            }

        }
    }

    /**
     * Returns the base class's choice unchanged; actual opening is handled entirely in onPushOpen.
     */
    @Override
    protected Class<? extends Activity> getActivity(Context context, Intent intent) {


        return super.getActivity(context, intent);
    }

}
