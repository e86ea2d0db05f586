/*
 * Saves clinic schedule entries (day, doctor, hours and place) in a local ORMLite table keyed by
 * schedule id. parseClinicDetail turns a ClinicSchedulesDetailModel into a new or existing row,
 * capitalizes every text field and upserts it. It relies on getClinicScheduleDetailId for the
 * lookup. As in the sibling table classes, one static DBHelper is shared by all instances, and SQL
 * errors are printed and swallowed.
 */
package com.galvovex.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.ClinicScheduleEntity;
import com.galvovex.model.Response.ClinicSchedulesDetailModel;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ClinicDetailSchedule {
    protected Dao<ClinicScheduleEntity, ?> dao;
    private static DBHelper dbHelper;
    private Context ctx;
    /**
     * Holds the days value as text from the latest parseClinicDetail call; only that call reads
     * it.
     */
    private String hari=null;

    SimpleDateFormat sdfTimeZone = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    public ClinicDetailSchedule(Context ctx) {
        this.ctx = ctx;
        if (dbHelper == null) {
            dbHelper = new DBHelper(ctx);
        }
        try {
            if (dao == null)
                dao = dbHelper.getDao(ClinicScheduleEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void parseClinicDetail(ClinicSchedulesDetailModel result) {
        ClinicScheduleEntity item = getClinicScheduleDetailId(result.getId());
        if (item == null) {
            item = new ClinicScheduleEntity();
            item.setId(result.getId());
        }

        // Converts the days value with String.valueOf before the null check. If getDays returns a
        // null object reference, valueOf produces the text "null", and that text is what
        // checkNullString receives.
        hari = String.valueOf(result.getDays());

        // Every field, including hours and city, goes through capitalizeString after the null
        // check, so stored text may differ in case from what the server sent.
        item.setDays(StringUtil.capitalizeString(StringUtil.checkNullString(hari)));
        item.setDoctor_name(StringUtil.capitalizeString(StringUtil.checkNullString(result.getDoctor_name())));
        item.setStart_hour(StringUtil.capitalizeString(StringUtil.checkNullString(result.getStart_hour())));
        item.setEnd_hour(StringUtil.capitalizeString(StringUtil.checkNullString(result.getEnd_hour())));
        item.setLocation(StringUtil.capitalizeString(StringUtil.checkNullString(result.getLocation())));
        item.setAddress(StringUtil.capitalizeString(StringUtil.checkNullString(result.getAddress())));
        item.setCity(StringUtil.capitalizeString(StringUtil.checkNullString(result.getCity())));
        upsertToDatabase(item);
    }

    private void upsertToDatabase(ClinicScheduleEntity item) {
        try {
            dao.createOrUpdate(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void saveToDatabase(ClinicScheduleEntity item) {
        try {
            dao.createIfNotExists(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteClinicData(ClinicScheduleEntity item) {
        try {
            dao.delete(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the deleted flag and updates the row in place; the row stays in the table and lookups
     * by id still find it.
     */
    public void softDelete(ClinicScheduleEntity item) {
        try {
            item.setIsDeleted(true);
            dao.update(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the argument with the schedule row's own id column. Returns null when nothing
     * matches or the query fails.
     */
    public ClinicScheduleEntity getClinicScheduleDetailId(int clinicId) {
        List<ClinicScheduleEntity> list = new ArrayList<ClinicScheduleEntity>();
        try {
            list = dao.queryBuilder().where().eq("id", clinicId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }
}
