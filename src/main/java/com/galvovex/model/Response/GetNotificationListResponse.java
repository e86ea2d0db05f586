/*
 * Wraps a list of NotificationModel entries, read through one getter.
 */
package com.galvovex.model.Response;

import java.util.List;

public class GetNotificationListResponse {
    private List<NotificationModel> notifications;

    public List<NotificationModel> getNotifications() {
        return notifications;
    }
}
