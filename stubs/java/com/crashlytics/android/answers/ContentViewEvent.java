// Stand-in for Crashlytics Answers' ContentViewEvent (not served): only the members this app calls.
package com.crashlytics.android.answers;

import java.util.HashMap;
import java.util.Map;

public class ContentViewEvent {

    private final Map<String, String> attributes = new HashMap<>();

    public ContentViewEvent putContentName(String contentName) {
        return putCustomAttribute("contentName", contentName);
    }

    public ContentViewEvent putContentType(String contentType) {
        return putCustomAttribute("contentType", contentType);
    }

    public ContentViewEvent putContentId(String contentId) {
        return putCustomAttribute("contentId", contentId);
    }

    /**
     * Attributes are only kept here, while the real event sends them when logged.
     */
    public ContentViewEvent putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }
}
