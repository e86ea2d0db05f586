/*
 * Stores clinic details such as phones, coordinates and email in a local ORMLite table keyed by
 * clinic id. parseClinicDetail fills a new or existing row from a ClinicDetailModel and upserts
 * it. getClinicDetailId serves both that lookup and callers that read a row back. The DBHelper is
 * shared statically by all instances, and SQL errors are printed, never thrown.
 */
package com.galvovex.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.ClinicDetailEntity;
import com.galvovex.model.Response.ClinicDetailModel;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ClinicDetail {
    protected Dao<ClinicDetailEntity, ?> dao;
    private static DBHelper dbHelper;
    private Context ctx;

    SimpleDateFormat sdfTimeZone = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    public ClinicDetail(Context ctx) {
        this.ctx = ctx;
        if (dbHelper == null) {
            dbHelper = new DBHelper(ctx);
        }
        try {
            if (dao == null)
                dao = dbHelper.getDao(ClinicDetailEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses an existing row, so only the listed fields are replaced; a new row gets its id from
     * the model before any field is set.
     */
    public void parseClinicDetail(ClinicDetailModel result) {
        ClinicDetailEntity item = getClinicDetailId(result.getId());
        if (item == null) {
            item = new ClinicDetailEntity();
            item.setId(result.getId());
        }

        // Only the work phone goes through capitalizeString after the null check; coordinates,
        // contact phone and email are only null-checked.
        item.setWork_phone(StringUtil.capitalizeString(StringUtil.checkNullString(result.getWork_phone())));
        item.setLongitude(StringUtil.checkNullString(result.getLongitude()));
        item.setLatitude(StringUtil.checkNullString(result.getLatitude()));
        item.setContact_phone(StringUtil.checkNullString(result.getContact_phone()));
        item.setEmail(StringUtil.checkNullString(result.getEmail()));
        upsertToDatabase(item);
    }

    private void upsertToDatabase(ClinicDetailEntity item) {
        try {
            dao.createOrUpdate(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void saveToDatabase(ClinicDetailEntity item) {
        try {
            dao.createIfNotExists(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteClinicData(ClinicDetailEntity item) {
        try {
            dao.delete(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the row as deleted and writes it back instead of removing it, so getClinicDetailId
     * still returns it.
     */
    public void softDelete(ClinicDetailEntity item) {
        try {
            item.setIsDeleted(true);
            dao.update(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row with this id, or null when nothing matches or the query fails.
     */
    public ClinicDetailEntity getClinicDetailId(int clinicId) {
        List<ClinicDetailEntity> list = new ArrayList<ClinicDetailEntity>();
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
