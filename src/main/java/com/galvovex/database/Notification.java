/*
 * Keeps the local notification table, and the unread counter stored under the "notif_counter"
 * preference, in step with server data. parseNotification merges one notification into its stored
 * row and lowers the counter when a stored unread item arrives as read. replaceNotification wipes
 * the current account's notifications, rewrites the given list and sets the counter to the number
 * of unread items in it. Deletion works per profile: the account's profiles are found through
 * Profile, their notifications are gathered with getNotificationByProfile, then removed one by
 * one. Database errors are printed and swallowed throughout.
 */
package com.galvovex.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galvovex.application.APP;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.NotificationEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.model.Response.GetNotificationListResponse;
import com.galvovex.model.Response.NotificationModel;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Notification {

    protected Dao<NotificationEntity, ?> dao;
    private Context ctx;
    /**
     * Static and shared by all instances of this class; built from the first Context passed in.
     */
    private static DBHelper dbHelper;
    SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    public Notification(Context ctx) {

        this.ctx = ctx;

        if (this.dbHelper == null) {
            this.dbHelper = new DBHelper(ctx);
        }
        try {
            if (this.dao == null) {
                this.dao = this.dbHelper.getDao(NotificationEntity.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void parseNotification(NotificationModel item) {


        NotificationEntity entity = getNotificationById(item.getId());

        // Records whether the row existed before a new entity is substituted below, because that
        // decides both the counter update and the created-date fallback.
        boolean isEntityNull = (entity == null);

        if (entity == null) {
            entity = new NotificationEntity();
            entity.setId(item.getId());
        }


        if (!isEntityNull) {//not null entity
            // Only a stored row going from unread to read changes the counter here. Example: a
            // counter of 3 becomes 2, and a counter of 0 would become -1, which is clamped to 0.
            if (!entity.isRead() && item.isRead()) {//not read before and now will be marked as read, minus the counter
                int counter = APP.getIntPref(this.ctx, "notif_counter") - 1;
                counter = counter < 0 ? 0 : counter;

                APP.setPreference(this.ctx, "notif_counter", counter);

            }
        }

        entity.setIsDeleted(false);
        entity.setProfileId(item.getProfile_id());
        entity.setTitle(item.getTitle());

        // Content, link and link title are overwritten only when the payload carries them, so a
        // payload without them keeps the stored values; title and subtitle are always replaced.
        if(!(item.getContent() == null)) {
            entity.setContent(item.getContent());
        }
        if (!(item.getLink() == null)) {
            entity.setLink(item.getLink());
        }
        if (!(item.getLink_title() == null)) {
            entity.setLinkTitle(item.getLink_title());
        }

        entity.setRead(item.isRead());
        entity.setSubtitle(item.getSubtitle());
        entity.setDismissable(item.isDismissable());
        entity.setType(StringUtil.checkNullString(item.getType()));

        // On a parse failure an existing row keeps its stored created date; only a new row falls
        // back to the current time.
        try {
            entity.setCreatedDate(sdfTimeZone.parse(item.getCreated_at()));
        } catch (Exception e) {
            e.printStackTrace();
            if (isEntityNull) {
                entity.setCreatedDate(new Date());
            }
        }

        // The update date always falls back to the current time when updated_at cannot be parsed.
        try {
            entity.setUpdateDate(sdfTimeZone.parse(item.getUpdated_at()));
        } catch (Exception e) {
            e.printStackTrace();
            entity.setUpdateDate(new Date());
        }

        upsertToDatabase(entity);
    }

    /**
     * Deletes the current account's non-soft-deleted notifications first, so most items are then
     * inserted fresh. Rows of other profiles, and soft-deleted rows, are still found by id and
     * updated in place, which also clears their deleted flag. Example: five items, two of them
     * unread, set the counter to 2, replacing whatever it held.
     */
    public void replaceNotification(GetNotificationListResponse item) {

        deleteAllNotification();

        int unreadCtr = 0;
        // The list size is read once, while getNotifications is called again for every item.
        for(int i = 0, len = item.getNotifications().size(); i<len; i++) {

            NotificationModel currentItem = item.getNotifications().get(i);

            NotificationEntity entity = getNotificationById(item.getNotifications().get(i).getId());
            boolean isNewNotification = entity == null;

            if (entity == null) {
                entity = new NotificationEntity();
                entity.setId(currentItem.getId());
            }

            entity.setIsDeleted(false);
            entity.setProfileId(currentItem.getProfile_id());
            entity.setTitle(currentItem.getTitle());

            if (!(currentItem.getContent() == null)) {
                entity.setContent(currentItem.getContent());
            }
            if (!(currentItem.getLink() == null)) {
                entity.setLink(currentItem.getLink());
            }
            if (!(currentItem.getLink_title() == null)) {
                entity.setLinkTitle(currentItem.getLink_title());
            }

            entity.setRead(currentItem.isRead());

            if(!currentItem.isRead()) {
                unreadCtr++;
            }

            entity.setSubtitle(currentItem.getSubtitle());
            entity.setDismissable(currentItem.isDismissable());
            entity.setType(StringUtil.checkNullString(currentItem.getType()));

            try {
                entity.setCreatedDate(sdfTimeZone.parse(currentItem.getCreated_at()));
            } catch (Exception e) {
                e.printStackTrace();
                // Same created-date rule as parseNotification: only a row that did not exist gets
                // the current time as the fallback.
                if (isNewNotification) {
                    entity.setCreatedDate(new Date());
                }
            }

            try {
                entity.setUpdateDate(sdfTimeZone.parse(currentItem.getUpdated_at()));
            } catch (Exception e) {
                e.printStackTrace();
                entity.setUpdateDate(new Date());
            }

            upsertToDatabase(entity);
        }

        // Written once after the loop, so the counter reflects exactly the list just stored.
        APP.setPreference(this.ctx, "notif_counter", unreadCtr);
    }

    private void upsertToDatabase(NotificationEntity data) {
        try {
            this.dao.createOrUpdate(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void softDelete(NotificationEntity data) {

        try {
            data.setIsDeleted(true);
            // The flag is set on the passed object before the update, so it stays set in memory
            // even if the update fails.
            this.dao.update(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the account id stored under "current_account" to find that account's profiles, collects
     * their notifications that are not soft-deleted, and hard-deletes each one. A failed delete is
     * printed and the loop moves on to the next row.
     */
    public void deleteAllNotification() {

        Profile profile = new Profile(ctx);
        List<ProfileEntity> getProfileList = profile.getAllAccountProfiles(APP.getIntPref(ctx, "current_account"));
        List<Integer> profileIdList = new ArrayList<>();

        for (int i = 0,len=getProfileList.size(); i < len; i++) {
            profileIdList.add(getProfileList.get(i).getId());
        }

        List<NotificationEntity>getItems = getNotificationByProfile(profileIdList);

        for (int i = 0, len = getItems.size(); i < len; i++) {
            try {
                this.dao.delete(getItems.get(i));
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Hard-deletes by id; an unknown id does nothing.
     */
    public void deleteNotification(int id) {

        NotificationEntity entity = getNotificationById(id);

        if(entity != null) {
            try {
                this.dao.delete(entity);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the first row with this id, soft-deleted or not, or null when none exists or the
     * query fails.
     */
    public NotificationEntity getNotificationById(int i) {

        NotificationEntity iData = null;

        List<NotificationEntity> queryList = new ArrayList<>();

        try {
            QueryBuilder<NotificationEntity, ?> queryBuilder = dao.queryBuilder();

            queryBuilder.where()
                    .eq("id", i);

            queryBuilder.query();
            queryList = queryBuilder.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (queryList.size()>0) {
            iData = queryList.get(0);
        }

        return iData;

    }

    /**
     * Soft-deleted rows are left out; an error yields an empty list.
     */
    public List<NotificationEntity> getNotificationByProfile(int profileId) {

        List<NotificationEntity> getData = new ArrayList<>();

        try {
            QueryBuilder<NotificationEntity, ?> queryBuilder = dao.queryBuilder();

            queryBuilder.where().eq("profile_id", profileId)
                    .and()
                    .ne("is_deleted", true);

            getData = queryBuilder.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return getData;
    }

    /**
     * Runs one query per profile id and joins the results in list order. An empty list gives an
     * empty result, and a repeated id repeats its rows.
     */
    public List<NotificationEntity> getNotificationByProfile(List<Integer> profileIdList) {

        List<NotificationEntity> newItem = new ArrayList<>();

        int filterProfileId = 0;
        for (int i = 0, len = profileIdList.size(); i < len; i++) {
            filterProfileId = profileIdList.get(i);
            newItem.addAll(this.getNotificationByProfile(filterProfileId));
        }

        return newItem;
    }
}
