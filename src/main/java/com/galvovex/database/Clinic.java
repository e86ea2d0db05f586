/*
 * Caches clinic records from server responses in a local ORMLite table, stored once per clinic and
 * user profile, and reads them back for lists. The constructor gets the DAO from a DBHelper that
 * is created once and held in a static field shared by every instance of this class, and every
 * other method goes through that DAO. parseClinic maps a ClinicModel onto a new or existing row
 * and upserts it. The query methods filter by profile_id or status_connect and sort by first_name.
 * SQL errors are printed and swallowed, so reads return null or an empty list instead of throwing.
 */
package com.galvovex.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galvovex.application.APP;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.ClinicEntity;
import com.galvovex.model.Response.ClinicModel;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class Clinic {
    protected Dao<ClinicEntity, ?> dao;
    private static DBHelper dbHelper;
    private Context ctx;

    SimpleDateFormat sdfTimeZone = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    /**
     * The helper is built only while the static field is still null, so it keeps the Context of
     * the first instance; each instance then asks it for its own DAO.
     */
    public Clinic(Context ctx) {
        this.ctx = ctx;
        if (dbHelper == null) {
            dbHelper = new DBHelper(ctx);
        }
        try {
            if (dao == null)
                dao = dbHelper.getDao(ClinicEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the clinic up by both id and profile, so the same clinic can be stored separately for
     * each profile. Only a new row gets its id and profile set, and every other field is
     * overwritten from the model on each call.
     */
    public void parseClinic(ClinicModel result, int profileId) {
        ClinicEntity item = getClinicIdProfileId(result.getId(),profileId);
        if (item == null) {
            item = new ClinicEntity();
            item.setId(result.getId());
            item.setProfileId(profileId);
        }

        item.setFirstName(StringUtil.capitalizeString(StringUtil.checkNullString(result.getFirst_name())));
        item.setLastName(StringUtil.capitalizeString(StringUtil.checkNullString(result.getLast_name())));
        item.setSpecialist(StringUtil.checkNullString(result.getSpecialist()));
        item.setCity(StringUtil.checkNullString(result.getCity()));
        item.setHomeAddress(StringUtil.checkNullString(result.getHome_address()));
        item.setEmail(StringUtil.checkNullString(result.getEmail()));
        item.setWork_address(StringUtil.checkNullString(result.getWork_address()));
        item.setStatus_connect(StringUtil.checkNullString(result.getStatus_request()));

        // Joins first and last name with one space, or uses the last name alone when the first is
        // empty. For example, first "Ana" and last "Lee" give "Ana Lee", while first "" and last
        // "Lee" give "Lee".
        String fName = item.getFirstName();
        fName = fName.isEmpty() ? item.getLastName() : fName + " " + item.getLastName();

        item.setFullName(fName);

        String url = StringUtil.checkNullString(result.getAvatar_url());
        item.setAvatarUrl(url);

        // The avatar is fetched into the image cache only when a URL is present; the URL itself is
        // stored either way.
        if (!url.isEmpty()) {
            APP.downloadImageCache(ctx, url);
        }

        upsertToDatabase(item);
    }

    /**
     * ORMLite's createOrUpdate inserts the row when its id is not yet in the table and updates the
     * existing row otherwise.
     */
    private void upsertToDatabase(ClinicEntity item) {
        try {
            dao.createOrUpdate(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void saveToDatabase(ClinicEntity item) {
        try {
            dao.createIfNotExists(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteClinicData(ClinicEntity item) {
        try {
            dao.delete(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flags the row instead of removing it. The flag is set on the passed object before the
     * update, so it stays set in memory even if the update fails.
     */
    public void softDelete(ClinicEntity item) {
        try {
            item.setIsDeleted(true);
            dao.update(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the status text and writes the whole entity back with update, so the change
     * persists only if the row already exists.
     */
    public void setStatusRequestConnect(ClinicEntity item, String statusConnect){
        try {
            item.setStatus_connect(statusConnect);
            dao.update(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches on id alone, so when several profiles hold the same clinic it returns whichever row
     * the query lists first. Null means there was no match or the query failed.
     */
    public ClinicEntity getClinicId(int clinicId) {
        List<ClinicEntity> list = new ArrayList<ClinicEntity>();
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

    public ClinicEntity getClinicIdProfileId(int clinicId,int profileId) {
        List<ClinicEntity> list = new ArrayList<ClinicEntity>();
        try {
            list = dao.queryBuilder().where()
                    .eq("id", clinicId).and().eq("profile_id",profileId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns the profile's clinics with any status, sorted by first_name ascending. Rows flagged
     * by softDelete are included, because the query does not filter on that flag; an empty list
     * means no rows or a failed query.
     */
    public List<ClinicEntity> getClinicByProfileId(int profileId) {
        List<ClinicEntity> list = new ArrayList<ClinicEntity>();
        try {
            QueryBuilder<ClinicEntity, ?> qb = dao.queryBuilder();
            qb.where().eq("profile_id", profileId);
            qb.orderBy("first_name", true);
            list = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<ClinicEntity> getAllClinicByStatusConnect(String statusConnect) {
        List<ClinicEntity> list = new ArrayList<ClinicEntity>();
        try {
            QueryBuilder<ClinicEntity, ?> qb = dao.queryBuilder();
            qb.where().eq("status_connect", statusConnect);
            qb.orderBy("first_name", true);
            list = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Loads the rows through getClinicByProfileId and deletes them, so the same profile filter
     * decides what is removed.
     */
    public void deleteAllClinicByProfileId(int profileId){
        List<ClinicEntity> list = getClinicByProfileId(profileId);

        try {
            dao.delete(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects only the profile's rows whose status_connect is exactly the empty string, sorted by
     * first_name; rows with any status text are left out.
     */
    public List<ClinicEntity> getClinicConnected(int profileId) {
        List<ClinicEntity> list = new ArrayList<ClinicEntity>();
        try {
            QueryBuilder<ClinicEntity, ?> qb = dao.queryBuilder();
            qb.where().eq("profile_id", profileId).and().eq("status_connect", "");
            qb.orderBy("first_name", true);
            list = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
}
