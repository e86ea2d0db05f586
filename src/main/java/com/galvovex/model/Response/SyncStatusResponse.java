/*
 * Top-level sync status: a SyncAvaibleResponse with per-category counters, a list of
 * SyncProfileResponse entries, two version strings and an unread notification count. The accessors
 * only read and replace fields.
 */
package com.galvovex.model.Response;

import java.util.List;

public class SyncStatusResponse {
    SyncAvaibleResponse available;
    List<SyncProfileResponse> profiles;
    /**
     * Both version fields are plain strings; nothing in this class compares or parses them, or
     * links the status to its notice.
     */
    String version_status;
    String version_notice;
    /**
     * Primitive int, so it reads 0 when never set, and absent cannot be told apart from zero.
     */
    int unread_notification;

    public SyncAvaibleResponse getAvailable() {
        return available;
    }

    public void setAvailable(SyncAvaibleResponse available) {
        this.available = available;
    }

    public List<SyncProfileResponse> getProfiles() {
        return profiles;
    }

    public void setProfiles(List<SyncProfileResponse> profiles) {
        this.profiles = profiles;
    }

    public String getVersion_status() {
        return version_status;
    }

    public void setVersion_status(String version_status) {
        this.version_status = version_status;
    }

    public String getVersion_notice() {
        return version_notice;
    }

    public void setVersion_notice(String version_notice) {
        this.version_notice = version_notice;
    }

    /**
     * @return Number of unread notification
     */
    public int getUnread_notification() {
        return unread_notification;
    }

    public void setUnread_notification(int unread_notification) {
        this.unread_notification = unread_notification;
    }
}
