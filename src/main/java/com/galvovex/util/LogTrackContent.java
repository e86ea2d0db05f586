/*
 * Reports content-view events to Crashlytics Answers, but only while Config.isDevelopment equals
 * 1; otherwise both methods do nothing.
 */
package com.galvovex.util;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.galvovex.application.Config;

public class LogTrackContent {

    /**
     * Builds a ContentViewEvent from name, type and id and passes it to the shared Answers
     * instance.
     */
    public static void setViewEvent(String contentName, String contentType, String contentId) {
        if (Config.isDevelopment == 1) {
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentName(contentName)
                    .putContentType(contentType)
                    .putContentId(contentId));
        }
    }

    /**
     * Same as setViewEvent, but also attaches idPatient and sex as custom attributes under those
     * exact keys.
     */
    public static void setViewEventFulls(String contentName, String contentType, String contentId, String idPatient, String sex) {
        if (Config.isDevelopment == 1) {
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentName(contentName)
                    .putContentType(contentType)
                    .putContentId(contentId)
                    .putCustomAttribute("idPatient", idPatient)
                    .putCustomAttribute("sex", sex)
            );
        }
    }
}
