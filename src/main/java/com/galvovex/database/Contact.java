/*
 * Keeps a profile's contact details, email and mobile number, in a local ORMLite table.
 * parseContact takes a SyncContactProfileResponse, finds or creates the row by id, attaches the
 * given profile only when the row is new, parses the server timestamps and upserts. Lookups by id
 * or by profile return one row or null, and getAllContact returns the rows sorted by id. One
 * static DBHelper serves all instances, and SQL errors are printed rather than thrown.
 */
package com.galvovex.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galvovex.application.APP;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.ContactEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.model.Response.SyncContactProfileResponse;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Contact {

    protected Dao<ContactEntity, ?> dao;
    private static DBHelper dbHelper;
    private Context ctx;

    public Contact(Context ctx) {
        this.ctx = ctx;
        if (dbHelper == null) {
            dbHelper = new DBHelper(ctx);
        }
        try {
            if (dao == null)
                dao = dbHelper.getDao(ContactEntity.class);
        } catch (SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * An existing contact keeps its current profile even when a different profileEntity is passed,
     * because setProfile runs only for new rows.
     */
    public void parseContact(SyncContactProfileResponse result,ProfileEntity profileEntity) {
        ContactEntity item = getContactById(result.getId());
        // Recorded before the new entity is created so the date handling below can tell new rows
        // from existing ones.
        boolean isNewContact = item == null;
        if (item == null){
            item = new ContactEntity();
            item.setId(result.getId());
            item.setProfile(profileEntity);
        }

        // Stores the response's address field as the email.
        item.setEmail(StringUtil.checkNullString(result.getAddress()));
        item.setMobile(StringUtil.checkNullString(result.getPhone_number()));

        // These four lines only write the raw and stored values to the error log; removing them
        // does not change what is saved.
        APP.logError("PARSE CONTACT1 "+StringUtil.checkNullString(result.getAddress()));
        APP.logError("PARSE CONTACT2 "+StringUtil.checkNullString(result.getPhone_number()));

        APP.logError("PARSE CONTACT3 "+item.getEmail());
        APP.logError("PARSE CONTACT4 "+item.getMobile());

        // The pattern needs milliseconds and a numeric zone offset such as +0700; text missing
        // those parts makes parse throw and triggers the fallbacks below.
        SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        String getUpdatedDate = StringUtil.checkNullString(result.getUpdated_at());
        String getCreatedDate = StringUtil.checkNullString(result.getCreated_at());

        // Both dates are parsed again on every call, so an existing row's created date is
        // overwritten too. On a parse failure the current time is stored, except that an existing
        // row keeps its stored created date.
        try {
            item.setCreatedDate(formatTime.parse(getCreatedDate));
        } catch (Exception e) {
            e.printStackTrace();
            if (isNewContact) {
                item.setCreatedDate(new Date());
            }
        }

        try {
            item.setUpdateDate(formatTime.parse(getUpdatedDate));
        } catch (Exception e) {
            e.printStackTrace();
            item.setUpdateDate(new Date());
        }

        upsertToDatabase(item);
    }

    private void upsertToDatabase(ContactEntity item) {
        try {
            dao.createOrUpdate(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void saveToDatabase(ContactEntity item) {
        try {
            dao.createIfNotExists(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteContactData(ContactEntity item) {
        try {
            dao.delete(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Flags the contact and updates it instead of deleting it, so getContactById and getAllContact
     * still return it.
     */
    public void softDelete(ContactEntity item) {
        try {
            item.setIsDeleted(true);
            dao.update(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public ContactEntity getContactById(int Id) {
        List<ContactEntity> list = new ArrayList<ContactEntity>();
        try {
            list = dao.queryBuilder().where().eq("id", Id).query();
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
     * ORMLite compares the foreign profile column with the id of the given entity. Returns the
     * first match, or null.
     */
    public ContactEntity getContactByProfile(ProfileEntity profileEntity) {
        List<ContactEntity> list = new ArrayList<ContactEntity>();
        try {
            list = dao.queryBuilder().where().eq("profile", profileEntity).query();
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
     * Unlike the other list queries here, this returns null rather than an empty list when there
     * are no contacts or the query fails, so callers must check for null.
     */
    public List<ContactEntity> getAllContact() {
        List<ContactEntity> list = new ArrayList<ContactEntity>();
        try {
            QueryBuilder<ContactEntity, ?> qb = dao.queryBuilder();
            // Order
            qb.orderBy("id", true);
            list = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (list.size() > 0) {
            return list;
        } else {
            return null;
        }
    }
}
