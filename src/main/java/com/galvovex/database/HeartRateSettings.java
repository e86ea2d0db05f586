/*
 * Keeps the heart-rate settings as one row with id 1 and reads it again on every call, with no
 * cache. Each getter goes through getSetting. Each update method is a read-modify-write: it
 * fetches the row, changes one field and saves the whole row with createOrUpdate. If the query
 * itself fails, the defaults are returned but not stored, so the next call tries the query again.
 */
package com.galvovex.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.HeartRateSettingEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The single row of heart-rate settings. The row is created with the defaults below on first
 * read, and again after deleteAllInterval.
 */
public class HeartRateSettings {
    /**
     * Id of the only row; getSetting and every update use it.
     */
    private static final int SETTING_ID = 1;
    /**
     * Selectable measurement intervals in minutes, comma separated. The first one is the default.
     */
    private static final String DEFAULT_INTERVALS = "5,10,15,30,60";
    /**
     * The lowest choices of the BPM spinners in MoreFragment, which show these when nothing else is
     * stored.
     */
    private static final int DEFAULT_MIN_HEARTRATE = 10;
    /**
     * Default upper BPM bound for a new row.
     */
    private static final int DEFAULT_MAX_HEARTRATE = 100;

    protected Dao<HeartRateSettingEntity, ?> dao;
    private static DBHelper dbHelper;

    public HeartRateSettings(Context ctx) {
        if (dbHelper == null) {
            dbHelper = new DBHelper(ctx);
        }
        try {
            if (dao == null)
                dao = dbHelper.getDao(HeartRateSettingEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private HeartRateSettingEntity getSetting() {
        List<HeartRateSettingEntity> list = new ArrayList<>();
        // Defaults are saved only when the query succeeded and found nothing. If the query throws,
        // the list stays empty and queried stays false, so the defaults are returned without
        // writing to a database that just failed.
        boolean queried = false;
        try {
            list = dao.queryBuilder().where().eq(HeartRateSettingEntity.ID, SETTING_ID).query();
            queried = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Only the first match is used.
        if (list.size() > 0)
            return list.get(0);

        HeartRateSettingEntity setting = new HeartRateSettingEntity();
        setting.setId(SETTING_ID);
        setting.setActive(false);
        setting.setList(DEFAULT_INTERVALS);
        // Takes the first entry of the list, so a new row's interval is 5 minutes.
        setting.setInterval(Integer.parseInt(DEFAULT_INTERVALS.split(",")[0]));
        setting.setHeartrate_active(false);
        setting.setGoogle_active(false);
        setting.setMin_heartrate(DEFAULT_MIN_HEARTRATE);
        setting.setMax_heartrate(DEFAULT_MAX_HEARTRATE);
        if (queried)
            save(setting);
        return setting;
    }

    private void save(HeartRateSettingEntity setting) {
        try {
            dao.createOrUpdate(setting);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean getActive() {
        return getSetting().getActive();
    }

    public int getInterval() {
        return getSetting().getInterval();
    }

    public List<Integer> getIntervalList() {
        List<Integer> result = new ArrayList<>();
        // Each entry must parse as an integer; trim lets "5, 10" work, while an empty stored list
        // gives one empty entry and parseInt throws.
        for (String interval : getSetting().getList().split(",")) {
            result.add(Integer.parseInt(interval.trim()));
        }
        return result;
    }

    public boolean getActiveHeartrate() {
        // Treats a null flag the same as false.
        return Boolean.TRUE.equals(getSetting().getHeartrate_active());
    }

    public boolean getActiveGoogle() {
        return Boolean.TRUE.equals(getSetting().getGoogle_active());
    }

    public int getAntrian() {
        return getSetting().getAntrian_heartrate();
    }

    public int getMinHeartrate() {
        return getSetting().getMin_heartrate();
    }

    public int getMaxHeartrate() {
        return getSetting().getMax_heartrate();
    }

    public int getNotif() {
        return getSetting().getCek_notif();
    }

    public void updateActivate(boolean active) {
        // Calling any update on an empty table first builds the default row, so a new row gets the
        // defaults plus this one change.
        HeartRateSettingEntity setting = getSetting();
        setting.setActive(active);
        save(setting);
    }

    public void updateActivateHeartRate(boolean active) {
        HeartRateSettingEntity setting = getSetting();
        setting.setHeartrate_active(active);
        save(setting);
    }

    public void updateSchedule(int interval) {
        HeartRateSettingEntity setting = getSetting();
        setting.setInterval(interval);
        save(setting);
    }

    public void updateAntrian(int antrian) {
        HeartRateSettingEntity setting = getSetting();
        setting.setAntrian_heartrate(antrian);
        save(setting);
    }

    public void updateMinHeartrate(int minHeartrate) {
        HeartRateSettingEntity setting = getSetting();
        setting.setMin_heartrate(minHeartrate);
        save(setting);
    }

    public void updateMaxHeartrate(int maxHeartrate) {
        HeartRateSettingEntity setting = getSetting();
        setting.setMax_heartrate(maxHeartrate);
        save(setting);
    }

    public void updateNotif(int notif) {
        HeartRateSettingEntity setting = getSetting();
        setting.setCek_notif(notif);
        save(setting);
    }

    /**
     * Logout: removes the stored settings, so the next read starts again from the defaults.
     */
    public void deleteAllInterval() {
        try {
            // Deletes every row of the table, not just the row with id 1.
            dao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
