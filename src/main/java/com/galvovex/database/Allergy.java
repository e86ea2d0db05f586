/*
 * Keeps the local allergy table in step with allergy records from the server, through an ORMLite
 * DAO taken from a DBHelper that all instances of this class share. parseAllergy first hands each
 * record to TimeLine, then merges it into the stored row with the same id, either only flagging it
 * deleted or copying its fields and timestamps. softDelete follows the same order, removing the
 * timeline entry before flagging the row. Reads return the row for one id, or the undeleted rows
 * of one profile.
 */
package com.galvovex.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.AllergyEntity;
import com.galvovex.model.Response.AllergyModel;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Allergy {

    /**
     * Static, so the helper built from the first instance's context is reused by every later
     * instance.
     */
    private static DBHelper dbHelper;
    protected Dao<AllergyEntity, ?> dao;

    private Context ctx;
    private TimeLine timeLineDB;

    /**
     * Used for both timestamps in parseAllergy; text that does not fit this pattern throws and
     * takes the fallback below.
     */
    SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    public Allergy(Context context) {
        this.ctx = context;

        if (dbHelper == null) {
            dbHelper = new DBHelper(context);
        }

        try {
            if (dao == null)
                dao = dbHelper.getDao(AllergyEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void parseAllergy(AllergyModel allergyResponse) {
        if (timeLineDB == null)
            timeLineDB = new TimeLine(ctx);

        timeLineDB.parseAllergy(allergyResponse);

        // Reusing the stored row means a record flagged deleted keeps its last known fields, while
        // a new id arriving as deleted is stored with only its id and the flag.
        AllergyEntity allergyEntity = getAllergyById(allergyResponse.getId());
        if (allergyEntity == null) {
            allergyEntity = new AllergyEntity();
            allergyEntity.setId(allergyResponse.getId());
        }

        // The status is compared case-insensitively, so "Deleted" and "DELETED" also take this
        // branch.
        if (StringUtil.checkNullString(allergyResponse.getResource_status()).equalsIgnoreCase("deleted")) {
            allergyEntity.setIsDeleted(true);
            upsertToDatabase(allergyEntity);
        } else {

            // Clearing the flag brings back a record deleted earlier when the server sends it
            // again.
            allergyEntity.setIsDeleted(false);
            allergyEntity.setProfileId(allergyResponse.getProfile_id());
            allergyEntity.setCategoryName(allergyResponse.getCategory_name());
            allergyEntity.setName(allergyResponse.getName());
            allergyEntity.setReaction(allergyResponse.getReaction());

            try {
                allergyEntity.setCreatedDate(sdfTimeZone.parse(allergyResponse.getCreated_at()));
            } catch (Exception e) {
                e.printStackTrace();
                allergyEntity.setCreatedDate(new Date());
            }

            try {
                allergyEntity.setUpdateDate(sdfTimeZone.parse(allergyResponse.getUpdated_at()));
            } catch (Exception e) {
                e.printStackTrace();
                allergyEntity.setUpdateDate(new Date());
            }

            upsertToDatabase(allergyEntity);
        }
    }

    private void upsertToDatabase(AllergyEntity allergyEntity) {
        try {
            // createOrUpdate inserts when no row has this id and updates it otherwise; errors are
            // only printed, so callers cannot see a failed write.
            dao.createOrUpdate(allergyEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void softDelete(AllergyEntity allergyEntity) {
        if (timeLineDB == null)
            timeLineDB = new TimeLine(ctx);
        timeLineDB.deleteAllergyTimeline(allergyEntity.getId());

        try {
            allergyEntity.setIsDeleted(true);
            // update changes only an existing row, so an entity never stored is not inserted here.
            dao.update(allergyEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public AllergyEntity getAllergyById(int id) {
        List<AllergyEntity> AllergyEntityList = new ArrayList<AllergyEntity>();
        try {
            QueryBuilder<AllergyEntity, ?> qb = dao.queryBuilder();
            qb.where().eq("id", id).query();
            AllergyEntityList = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // An SQL error leaves the list empty, so it reads the same as an unknown id and yields
        // null.
        if (AllergyEntityList.size() > 0) {
            return AllergyEntityList.get(0);
        } else {
            return null;
        }
    }

    public List<AllergyEntity> getAllergyByProfile(int profileId) {
        List<AllergyEntity> AllergyEntityList = new ArrayList<AllergyEntity>();

        try {
            QueryBuilder<AllergyEntity, ?> qb = dao.queryBuilder();
            // Deleted rows are left out; results sort by category name ascending, then newest
            // update first within a category.
            qb.where().eq("profileId", profileId).and().ne("is_deleted", true);
            qb.orderBy("categoryName", true);
            qb.orderBy("updated_date", false);
            AllergyEntityList = qb.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return AllergyEntityList;
    }
}
