/*
 * Maps a row of the notification table through ORMLite and adds an ordering for sorting lists of
 * notifications. Column names are public constants shared by the annotations and query code, and
 * the two boolean flags start false on a new instance. compareTo reads the created date that comes
 * from BaseEntity, so that value has to be set before a list is sorted.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Notification of a profile. The natural order is newest created first.
 */
@DatabaseTable(tableName = "notification")
public class NotificationEntity extends BaseEntity implements Comparable<NotificationEntity> {

    public static final String PROFILE_ID = "profile_id";
    /**
     * Plain int, so a notification saved without setProfileId stores profile id 0.
     */
    @DatabaseField(columnName = PROFILE_ID)
    private int profileId;

    public static final String TITLE = "title";
    @DatabaseField(columnName = TITLE)
    private String title;

    public static final String SUBTITLE = "subtitle";
    @DatabaseField(columnName = SUBTITLE)
    private String subtitle;

    public static final String CONTENT = "content";
    @DatabaseField(columnName = CONTENT)
    private String content;

    public static final String LINK = "link";
    @DatabaseField(columnName = LINK)
    private String link;

    public static final String LINK_TITLE = "link_title";
    @DatabaseField(columnName = LINK_TITLE)
    private String linkTitle;

    public static final String TYPE = "type";
    @DatabaseField(columnName = TYPE)
    private String type;

    public static final String IS_READ = "is_read";
    /**
     * The field is named read while its column is is_read, so queries must use IS_READ rather than
     * the field name.
     */
    @DatabaseField(columnName = IS_READ)
    private boolean read;

    public static final String DISMISSABLE = "dismissable";
    /**
     * False on a new instance until setDismissable(true) is called.
     */
    @DatabaseField(columnName = DISMISSABLE)
    private boolean dismissable;

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isDismissable() {
        return dismissable;
    }

    public void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
    }

    @Override
    public int compareTo(NotificationEntity other) {
        // Calls compareTo on other and passes this, which reverses the usual order. If this was
        // created at time 10 and other at 20, other's date is later, the result is positive and
        // this sorts after other, so lists come out newest first. other's created date must not be
        // null, or the call throws NullPointerException.
        return other.getCreatedDate().compareTo(getCreatedDate());
    }
}
