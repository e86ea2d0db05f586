/*
 * Keeps reminder rows for each profile in a local table through an ORMLite DAO, turning server
 * reminder responses into entities and saving them with create-or-update. parseReminder looks for
 * an existing row by reminder id and profile id and refills it, or starts a new entity carrying
 * the response id. The query methods filter on the profile_id column and give an empty list or
 * null when nothing matches or a query fails. The static DBHelper is shared by all instances,
 * while each instance fetches its own DAO, and SQL errors are printed rather than thrown.
 */
package com.galvovex.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.galvovex.application.APP;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.ReminderEntity;
import com.galvovex.model.Response.ReminderResponse;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ReminderDb {

    /**
     * Static, so it is built once from the first Context passed in and reused by every later
     * instance, even one made with another Context.
     */
    private static DBHelper dbHelper;
    protected Dao<ReminderEntity, ?> dao;
    protected Record recordDB;

    private Context ctx;

    public ReminderDb(Context ctx) {
        this.ctx = ctx;
        if (dbHelper == null) {
            dbHelper = new DBHelper(ctx);
        }
        try {
            if (dao == null) {
                dao = dbHelper.getDao(ReminderEntity.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void parseReminder(ReminderResponse response, int p_id) {
        // The lookup needs both id and profile, so a row with this id under another profile is not
        // found and a new entity with the same id is built; createOrUpdate then matches on the
        // entity's id alone.
        ReminderEntity DBobject = getReminderByIdProfile(response.getId(), p_id);
        if (DBobject == null) {
            DBobject = new ReminderEntity();
            DBobject.setId(response.getId());
        }
        // Each string field goes through checkNullString before storing, while status and
        // num_of_reminder are copied as they are.
        DBobject.setName(StringUtil.checkNullString(response.getName()));
        DBobject.setKind(StringUtil.checkNullString(response.getKind()));
        DBobject.setReminder_at(StringUtil.checkNullString(response.getReminder_at()));
        DBobject.setNotes(StringUtil.checkNullString(response.getNotes()));
        DBobject.setStatus(response.isStatus());
        DBobject.setMessage(StringUtil.checkNullString(response.getMessage()));
        DBobject.setEvent_date(StringUtil.checkNullString(response.getEvent_date()));
        DBobject.setNum_of_reminder(response.getNum_of_reminder());
        // The profile comes from the caller, not the response, so the row is filed under p_id.
        DBobject.setProfileId(p_id);

        APP.logError("###PARSE Reminder " + p_id + " " + response.getName() + " " + response.getReminder_at());
        upsertToDatabase(DBobject);
    }

    public void upsertToDatabase(ReminderEntity obj) {
        try {
            // Inserts when no row with this entity's id exists and updates that row otherwise.
            dao.createOrUpdate(obj);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void saveToDatabase(ReminderEntity obj) {
        try {
            // Unlike createOrUpdate, an existing row with the same id is left unchanged.
            dao.createIfNotExists(obj);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<ReminderEntity> getAllReminderByProfileId(int profileId) {
        // Starts as an empty list, so a failed query returns an empty list instead of null.
        List<ReminderEntity> myFeeds = new ArrayList<>();
        try {
            myFeeds = dao.queryBuilder().where().eq("profile_id", profileId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return myFeeds;
    }

    /**
     * No orderBy is set, so "first" is whichever match the query yields first; null when the
     * profile has no reminders.
     */
    public ReminderEntity getFirstReminderByProfile(int profileId) {
        List<ReminderEntity> myFeed = new ArrayList<>();
        try {
            myFeed = dao.queryBuilder().where().eq("profile_id", profileId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        APP.logError("SIZE REMINDER : " + myFeed.size());
        if (myFeed.size() > 0) {
            return myFeed.get(0);
        } else {
            return null;
        }
    }

    public ReminderEntity getReminderByIdProfile(int id, int p_id) {
        List<ReminderEntity> myFeed = new ArrayList<>();
        try {
            // Both conditions must hold; null is returned when no row matches or the query fails.
            myFeed = dao.queryBuilder().where().eq("id", id).and().eq("profile_id", p_id).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (myFeed.size() > 0) {
            return myFeed.get(0);
        } else {
            return null;
        }
    }

    public void deleteReminder(ReminderEntity obj) {
        try {
            dao.delete(obj);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads every reminder and filters by profile in Java, deleting matches one at a time; a
     * failed load leaves the list empty and nothing is deleted.
     */
    public void deleteAllReminder(int p_id) {
        List<ReminderEntity> allReminder = new ArrayList<>();
        try {
            allReminder = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (allReminder != null && allReminder.size() > 0) {
            for (ReminderEntity dt : allReminder) {
                if (dt.getProfileId() == p_id) {
                    deleteReminder(dt);
                }
            }
        }
    }
}
