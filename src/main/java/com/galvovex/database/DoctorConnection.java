/*
 * Keeps the local table that links a profile to a doctor by id, with a bookmark flag and an
 * appointment flag, and turns those links into doctor lists. Server responses enter through
 * parseConnection, which finds the existing link for the profile and doctor pair or builds a new
 * one, then writes it with createOrUpdate. The read methods query links by profile, collect their
 * doc_id values and hand that id list to Doctor to load the doctor records. Every SQLException is
 * printed and swallowed, so a failed read behaves like an empty result.
 */
package com.galvovex.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.DoctorConnectionEntity;
import com.galvovex.entities.DoctorEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.model.Response.DoctorConectionResponse;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DoctorConnection {
    private Context ctx;
    /**
     * Static, so the helper built by the first instance is reused by every later one, whatever
     * Context they are given.
     */
    private static DBHelper dbHelper;
    protected Dao<DoctorConnectionEntity, ?> dao;

    SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    /**
     * Builds the DBHelper only on first use, then asks it for the DoctorConnectionEntity DAO; if
     * that lookup throws, the error is printed and dao stays null.
     */
    public DoctorConnection(Context ctx) {
        this.ctx = ctx;

        if (dbHelper == null) {
            dbHelper = new DBHelper(ctx);
        }
        try {

            if (dao == null) {
                dao = dbHelper.getDao(DoctorConnectionEntity.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges one server link for an already loaded profile. A new link starts with both flags
     * false, but the bookmark flag is then taken from the response either way, so only the
     * appointment default survives. An existing link keeps its id, so createOrUpdate updates that
     * row rather than adding another.
     */
    public void parseConnection(DoctorConectionResponse doctorConectionResponse, ProfileEntity profileEntity) {
        DoctorConnectionEntity entity = getConnectionByProfileandDoctorId(profileEntity, doctorConectionResponse.getDoctor_id());
        if (entity == null) {
            entity = new DoctorConnectionEntity();
            entity.setDoc_id(doctorConectionResponse.getDoctor_id());
            entity.setProfile(profileEntity);
            entity.setIsAppointed(false);
            entity.setIsBookmarked(false);
        }
        entity.setIsBookmarked(doctorConectionResponse.is_bookmark());
        upsertToDatabase(entity);
    }

    /**
     * Same merge as the ProfileEntity overload, but the profile is loaded through
     * Profile.getProfileById first, and the lookup below loads it again from the same id.
     */
    public void parseConnection(DoctorConectionResponse doctorConectionResponse, int profile_id) {
        Profile profile = new Profile(ctx);
        ProfileEntity profileEntity = profile.getProfileById(profile_id);
        DoctorConnectionEntity entity = getConnectionByProfileandDoctorId(profile_id, doctorConectionResponse.getDoctor_id());
        if (entity == null) {
            entity = new DoctorConnectionEntity();
            entity.setDoc_id(doctorConectionResponse.getDoctor_id());
            entity.setProfile(profileEntity);
            entity.setIsAppointed(false);
            entity.setIsBookmarked(false);
        }
        entity.setIsBookmarked(doctorConectionResponse.is_bookmark());
        upsertToDatabase(entity);
    }

    /**
     * createOrUpdate picks insert or update from the entity's id, so entities read back from the
     * DAO update their own row.
     */
    private void upsertToDatabase(final DoctorConnectionEntity doctorConnectionEntity){
        try {
            dao.createOrUpdate(doctorConnectionEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void saveToDatabase(final DoctorConnectionEntity doctorConnectionEntity){
        try {
            dao.createIfNotExists(doctorConnectionEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteConnectionData(DoctorConnectionEntity profileEntity) {
        try {
            dao.delete(profileEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row matching both doc_id and profile, or null. A failed query leaves
     * founds empty and also gives null, so parseConnection then treats the pair as new.
     */
    public DoctorConnectionEntity getConnectionByProfileandDoctorId(ProfileEntity profileEntity, int doctor_id) {
        List<DoctorConnectionEntity> founds = new ArrayList<>();
        try {
            founds = dao.queryBuilder().where().eq("doc_id", doctor_id).and().eq("profile", profileEntity).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (founds.size() > 0) {
            return founds.get(0);
        } else {
            return null;
        }
    }

    public DoctorConnectionEntity getConnectionByProfileandDoctorId(int profileEntity, int doctor_id) {
        Profile profile = new Profile(ctx);
        ProfileEntity entity = profile.getProfileById(profileEntity);
        List<DoctorConnectionEntity> founds = new ArrayList<>();
        try {
            founds = dao.queryBuilder().where().eq("doc_id", doctor_id).and().eq("profile", entity).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (founds.size() > 0) {
            return founds.get(0);
        } else {
            return null;
        }
    }

    /**
     * Links are read whatever their flags, their doc_id values are collected in query order, and
     * Doctor.getDoctorByConnectionId turns that id list into entities.
     */
    public List<DoctorEntity> getDoctorByProfileId(int profile_id){
        Profile profile = new Profile(ctx);
        ProfileEntity profileEntity = profile.getProfileById(profile_id);

        List<DoctorConnectionEntity> doctorConnectionEntities = new ArrayList<>();
        try {
            doctorConnectionEntities = dao.queryBuilder().where().eq("profile", profileEntity).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        List<Integer> doctor_connection_id = new ArrayList<>();
        for(DoctorConnectionEntity entity : doctorConnectionEntities){
            doctor_connection_id.add(entity.getDoc_id());
        }

        Doctor doctor = new Doctor(ctx);
        return doctor.getDoctorByConnectionId(doctor_connection_id);
    }

    public List<DoctorEntity> getDoctorByProfileId(ProfileEntity profile){
        List<DoctorConnectionEntity> doctorConnectionEntities = new ArrayList<>();
        try {
            doctorConnectionEntities = dao.queryBuilder().where().eq("profile", profile).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        List<Integer> doctor_connection_id = new ArrayList<>();
        for(DoctorConnectionEntity entity : doctorConnectionEntities){
            doctor_connection_id.add(entity.getDoc_id());
        }

        Doctor doctor = new Doctor(ctx);
        return doctor.getDoctorByConnectionId(doctor_connection_id);
    }

    /**
     * The query selects only doc_id with distinct, so doctor 7 linked under both profile A and
     * profile B yields the id 7 once; the entities read back carry just that column.
     */
    public List<DoctorEntity> getDoctorByListOfProfile(List<ProfileEntity> profileEntityList){
        List<DoctorConnectionEntity> doctorConnectionEntities = new ArrayList<>();
        try {
            QueryBuilder<DoctorConnectionEntity, ?> queryBuilder = dao.queryBuilder().distinct().selectColumns("doc_id");
            queryBuilder.where().in("profile", profileEntityList);
            // false means descending, so ids reach getDoctorByConnectionId in an order such as 9,
            // 7, 3.
            queryBuilder.orderBy("doc_id", false);
            PreparedQuery<DoctorConnectionEntity> preparedQuery = queryBuilder.prepare();
            doctorConnectionEntities = dao.query(preparedQuery);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        List<Integer> doctor_connection_id = new ArrayList<>();
        for(DoctorConnectionEntity entity : doctorConnectionEntities) {
            doctor_connection_id.add(entity.getDoc_id());
        }

        Doctor doctor = new Doctor(ctx);
        return doctor.getDoctorByConnectionId(doctor_connection_id);
    }

    /**
     * Only links with bookmark_flag true are read; every returned doctor is marked bookmarked and
     * deleted ones are dropped, so the list from getDoctorByConnectionId must allow remove.
     */
    public List<DoctorEntity> getBookmarkedDoctorByProfileId(ProfileEntity profile){
        List<DoctorConnectionEntity> doctorConnectionEntities = new ArrayList<>();
        try {
            doctorConnectionEntities = dao.queryBuilder().where().eq("profile", profile).and().eq("bookmark_flag", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        List<Integer> doctor_connection_id = new ArrayList<>();
        for(DoctorConnectionEntity entity : doctorConnectionEntities){
            doctor_connection_id.add(entity.getDoc_id());
        }

        Doctor doctor = new Doctor(ctx);
        List<DoctorEntity> doctorEntities = doctor.getDoctorByConnectionId(doctor_connection_id);
        for(int i = 0; i < doctorEntities.size(); i++){
            doctorEntities.get(i).setIsBookmark(true);
            if(doctorEntities.get(i).isDeleted()){
                doctorEntities.remove(i);
                // Stepping back after remove makes the element that shifted into slot i get
                // checked: with a, b deleted, c, b goes at index 1, i returns to 0 and the loop
                // moves on to c.
                i--;
            }
        }
        return doctorEntities;
    }

    /**
     * Doctors come from getPublicDoctorByConnectionId and are sorted before deleted ones are
     * removed; removal keeps the remaining order, so the result stays sorted.
     */
    public List<DoctorEntity> getBookmarkedPublicDoctorByProfileId(ProfileEntity profile){
        List<DoctorConnectionEntity> doctorConnectionEntities = new ArrayList<>();
        try {
            doctorConnectionEntities = dao.queryBuilder().where().eq("profile", profile).and().eq("bookmark_flag", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        List<Integer> doctor_connection_id = new ArrayList<>();
        for(DoctorConnectionEntity entity : doctorConnectionEntities){
            doctor_connection_id.add(entity.getDoc_id());
        }

        Doctor doctor = new Doctor(ctx);
        List<DoctorEntity> doctorEntities = doctor.getPublicDoctorByConnectionId(doctor_connection_id);

        Collections.sort(doctorEntities, new Comparator<DoctorEntity>() {
            @Override
            public int compare(DoctorEntity lhs, DoctorEntity rhs) {
                // String.compareTo orders by character code, so it is case-sensitive ("Zed" sorts
                // before "adam") and needs every first name to be non-null.
                return lhs.getFirstName().compareTo(rhs.getFirstName());
            }
        });

        for(int i = 0; i < doctorEntities.size(); i++){
            doctorEntities.get(i).setIsBookmark(true);
            if(doctorEntities.get(i).isDeleted()){
                doctorEntities.remove(i);
                i--;
            }
        }
        return doctorEntities;
    }

    /**
     * Deletes each link of the profile one row at a time; if the query fails, founds stays empty
     * and nothing is deleted.
     */
    public void deleteConnectionByProfile(ProfileEntity profile){
        List<DoctorConnectionEntity> founds = new ArrayList<>();
        try {
            founds = dao.queryBuilder().where().eq("profile", profile).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(founds.size() > 0){
            for(DoctorConnectionEntity connectionEntity : founds){
                deleteConnectionData(connectionEntity);
            }
        }
    }

}
