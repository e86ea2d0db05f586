/*
 * Stores a profile's emergency contacts locally from server sync responses and reads them back by
 * id or by profile. parseEmergencyContact finds the row by server id or creates it, copies names,
 * mobile and relationship, parses the two timestamps and writes the entity with createOrUpdate.
 * Database errors are printed and treated as no result.
 */
package com.galvovex.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.EmergencyContactEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.model.Response.SyncEmergencyContactResponse;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EmergencyContact {
    private Context ctx;
    private static DBHelper dbHelper;
    protected Dao<EmergencyContactEntity, ?> dao;

    public EmergencyContact(Context ctx) {
        this.ctx = ctx;

        if (dbHelper == null) {
            dbHelper = new DBHelper(ctx);
        }
        try {

            if (dao == null) {
                dao = dbHelper.getDao(EmergencyContactEntity.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void parseEmergencyContact(SyncEmergencyContactResponse syncEmergencyContactResponse,
                                      ProfileEntity profileEntity){
        // The profile is assigned only when the contact is new; an existing contact keeps its
        // profile even if a different one is passed, and its deleted flag is left as it was.
        EmergencyContactEntity entity = getContactById(syncEmergencyContactResponse.getId());
        if(entity == null){
            entity = new EmergencyContactEntity();
            entity.setId(syncEmergencyContactResponse.getId());
            entity.setProfileId(profileEntity);
        }
        entity.setFirstName(StringUtil.checkNullString(syncEmergencyContactResponse.getFirst_name()));
        entity.setLastName(StringUtil.checkNullString(syncEmergencyContactResponse.getLast_name()));
        entity.setMobile(StringUtil.checkNullString(syncEmergencyContactResponse.getMobile_phone()));
        entity.setRelation(StringUtil.checkNullString(syncEmergencyContactResponse.getRelationship()));

        // A fresh formatter on each call; a timestamp that does not fit the pattern, such as one
        // lacking the trailing zone, falls back to the current time.
        SimpleDateFormat ISO_8601_XXX_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String updatedAt = StringUtil.checkNullString(syncEmergencyContactResponse.getUpdated_at());
        String createdAt = StringUtil.checkNullString(syncEmergencyContactResponse.getCreated_at());
        try {
            entity.setCreatedDate(ISO_8601_XXX_FORMAT.parse(createdAt));
        } catch (Exception e) {
            e.printStackTrace();
            entity.setCreatedDate(new Date());
        }

        try {
            entity.setUpdateDate(ISO_8601_XXX_FORMAT.parse(updatedAt));
        } catch (Exception e) {
            e.printStackTrace();
            entity.setUpdateDate(new Date());
        }

        upsertToDatabase(entity);
    }

    private void upsertToDatabase(final EmergencyContactEntity emergencyContactEntity){
        try {
            dao.createOrUpdate(emergencyContactEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void saveToDatabase(final EmergencyContactEntity emergencyContactEntity){
        try {
            dao.createIfNotExists(emergencyContactEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the row outright, unlike softDelete, which keeps it.
     */
    public void deleteEmergencyContactData(EmergencyContactEntity emergencyContactEntity) {
        try {
            dao.delete(emergencyContactEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only sets the flag and updates the row; getContactById and getContactByProfile still return
     * flagged contacts.
     */
    public void softDelete(EmergencyContactEntity emergencyContactEntity){
        try {
            emergencyContactEntity.setIsDeleted(true);
            dao.update(emergencyContactEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up by the id stored from the server response; null means no row or a failed query, and
     * parseEmergencyContact then treats the contact as new.
     */
    public EmergencyContactEntity getContactById(int id){
        List<EmergencyContactEntity> recordEntities = new ArrayList<>();
        try{
            recordEntities = dao.queryBuilder().where().eq("id", id).query();
        }catch(SQLException e){
            e.printStackTrace();
        }
        if(recordEntities.size() > 0){
            return recordEntities.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns only the first contact the query yields for the profile; any others linked to it are
     * not returned, and null means none or a failed query.
     */
    public EmergencyContactEntity getContactByProfile(ProfileEntity profileEntity) {
        List<EmergencyContactEntity> recordEntities = new ArrayList<>();
        try{
            recordEntities = dao.queryBuilder().where().eq("profile", profileEntity).query();
        }catch(SQLException e){
            e.printStackTrace();
        }
        if(recordEntities.size() > 0){
            return recordEntities.get(0);
        } else {
            return null;
        }
    }

}
