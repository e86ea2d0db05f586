/*
 * Read-only view of one notification: display text, a link and its title, a type string, read and
 * dismissable flags, and optional attached payloads such as an event, records, statistics, a
 * health status, attachment strings, reminders and a medical-history request. It has only getters,
 * so its fields are filled from outside the class.
 */
package com.galvovex.model.Response;

import com.galvovex.model.MedicalHistoryRequestModel;
import com.galvovex.model.ReminderModel;

import java.util.List;

public class NotificationModel {
    private int id;
    private int profile_id;
    private String title;
    private String subtitle;
    private String content;
    private String link;
    private String link_title;
    private String type;
    /**
     * Primitive flags, so both read as false when no value was supplied.
     */
    private boolean read;
    private boolean dismissable;
    /**
     * Each payload field may be null, and nothing here makes sure only one is present or that it
     * matches the type string.
     */
    private SyncEventResponse event;
    /**
     * The list getters hand back the stored lists themselves, not copies.
     */
    private List<SyncRecordResponse> records;
    private List<SyncChartResponse> statistics;
    private HealthStatusModel health_status;
    private List<String> attachments;
    private List<ReminderModel> reminders;
    private MedicalHistoryRequestModel medical_history_request;
    private String created_at;
    private String updated_at;

    public int getId() {
        return id;
    }

    public int getProfile_id() {
        return profile_id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    public String getLink_title() {
        return link_title;
    }

    public String getType() {
        return type;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isDismissable() {
        return dismissable;
    }

    public SyncEventResponse getEvent() {
        return event;
    }

    public List<SyncRecordResponse> getRecords() {
        return records;
    }

    public List<SyncChartResponse> getStatistics() {
        return statistics;
    }

    public HealthStatusModel getHealth_status() {
        return health_status;
    }

    public List<String> getAttachments() {
        return attachments;
    }

    public List<ReminderModel> getReminders() {
        return reminders;
    }

    public MedicalHistoryRequestModel getMedical_history_request() {
        return medical_history_request;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
