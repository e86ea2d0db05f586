/*
 * Carries a single notification id String, which stays null until set.
 */
package com.galvovex.model.Request;

public class DirectScanRequest {

    String notification_id;

    public String getNotification_id() {
        return notification_id;
    }

    public void setNotification_id(String notification_id) {
        this.notification_id = notification_id;
    }
}
