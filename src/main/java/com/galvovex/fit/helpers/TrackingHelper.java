package com.galvovex.fit.helpers;

import android.content.Context;

import com.galvovex.util.LogTrackContent;

public class TrackingHelper {

    /**
     * Reports the connected band's model version to the analytics server.
     */
    public static void registerBandInServer(Context context, String version) {
        LogTrackContent.setViewEvent("Mi Band connected", "band", version);
    }
}
