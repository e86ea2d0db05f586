/*
 * Keeps the services a clinic offers in a local ORMLite table, one row per service id holding only
 * its name. parseClinicDetail looks the service up, creates it if missing, sets the capitalized
 * name and upserts it. The DBHelper is held in a static field shared by every instance, and
 * database errors are only printed.
 */
package com.galvovex.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.ClinicServicesEntity;
import com.galvovex.model.Response.ClinicServiceDetailModel;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ClinicDetailServices {
    protected Dao<ClinicServicesEntity, ?> dao;
    private static DBHelper dbHelper;
    private Context ctx;

    SimpleDateFormat sdfTimeZone = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    public ClinicDetailServices(Context ctx) {
        this.ctx = ctx;
        if (dbHelper == null) {
            dbHelper = new DBHelper(ctx);
        }
        try {
            if (dao == null)
                dao = dbHelper.getDao(ClinicServicesEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calling this again with the same id replaces the stored name instead of adding a second row,
     * because the lookup finds the existing entity first.
     */
    public void parseClinicDetail(ClinicServiceDetailModel result) {
        ClinicServicesEntity item = getClinicDetailDervicesId(result.getId());
        if (item == null) {
            item = new ClinicServicesEntity();
            item.setId(result.getId());
        }

        item.setName(StringUtil.capitalizeString(StringUtil.checkNullString(result.getName())));
        upsertToDatabase(item);
    }

    /**
     * createOrUpdate chooses between insert and update by whether the entity's id already exists
     * in the table.
     */
    private void upsertToDatabase(ClinicServicesEntity item) {
        try {
            dao.createOrUpdate(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void saveToDatabase(ClinicServicesEntity item) {
        try {
            dao.createIfNotExists(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteClinicData(ClinicServicesEntity item) {
        try {
            dao.delete(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the deleted flag and updates the row in place; the row stays in the table.
     */
    public void softDelete(ClinicServicesEntity item) {
        try {
            item.setIsDeleted(true);
            dao.update(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row whose id equals the argument, or null when nothing matches or the
     * query throws.
     */
    public ClinicServicesEntity getClinicDetailDervicesId(int clinicId) {
        List<ClinicServicesEntity> list = new ArrayList<ClinicServicesEntity>();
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
