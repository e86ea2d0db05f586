/*
 * Keeps surgery records in a local table and mirrors each change into the timeline store.
 * addOrUpdateRecord first passes the response data to TimeLine.parseSurgery, then copies its
 * fields onto the existing row with that id, or onto a new entity, and upserts it;
 * deleteSurgerynData removes the timeline entry before deleting the row. softDelete only sets a
 * flag, and getSurgeryByProfileId leaves flagged rows out and sorts the rest by name. The TimeLine
 * helper is made on first use and kept per instance, while the DBHelper is static and shared.
 */
package com.galvovex.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.SurgeryEntity;
import com.galvovex.model.Response.surgery.AddSurgeryResponse;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class Surgery{

    private static DBHelper dbHelper;
    protected Dao<SurgeryEntity, ?> dao;
    private Context ctx;
    private TimeLine timeLineDB;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    public Surgery(Context ctx){
        this.ctx = ctx;
        if(dbHelper == null){
            dbHelper = new DBHelper(ctx);
        }
        try{
            if(dao == null){
                dao = dbHelper.getDao(SurgeryEntity.class);
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    public void addOrUpdateRecord(AddSurgeryResponse response){

        if (timeLineDB == null) {
            timeLineDB = new TimeLine(ctx);
        }
        // The timeline is written before the surgery row, so it changes even if the upsert below
        // fails.
        timeLineDB.parseSurgery(response.getData());

        // Found by id alone; the profile id is then taken from the response.
        SurgeryEntity DBobject = getSurgeryById(response.getData().getId());
        if (DBobject == null) {
            DBobject = new SurgeryEntity();
            DBobject.setId(response.getData().getId());
        }

        DBobject.setProfileId(response.getData().getProfileId());
        DBobject.setName(response.getData().getName());
        DBobject.setNotes(response.getData().getNotes());
        DBobject.setDate(response.getData().getDate());
        DBobject.setLocation(response.getData().getLocation());
        DBobject.setDoctor(response.getData().getDoctor());
        DBobject.setBodyLocation(response.getData().getBodyLocation());
        DBobject.setResult(response.getData().getResult());

        upsertToDatabase(DBobject);
    }

    public void deleteSurgerynData(SurgeryEntity obj){
        if(timeLineDB == null){
            timeLineDB = new TimeLine(ctx);
        }
        // The timeline entry is removed by surgery id before the row itself is deleted.
        timeLineDB.deleteSurgeryTimeline(obj.getId());

        try{
            dao.delete(obj);
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    private void upsertToDatabase(SurgeryEntity obj){
        try{
            dao.createOrUpdate(obj);
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    public void softDelete(SurgeryEntity obj){
        try{
            // The flag is set on the passed object before the update, so the caller's copy shows
            // it as deleted even if the update fails.
            obj.setIsDeleted(true);
            dao.update(obj);
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    public SurgeryEntity getSurgeryById(int id){
        List<SurgeryEntity> resultFeeds = new ArrayList<>();
        try{
            QueryBuilder<SurgeryEntity, ?> builder = dao.queryBuilder();
            // where() attaches the id filter to this builder, so the query on the next line also
            // returns only rows with this id.
            builder.where().eq("id", id).query();
            resultFeeds = builder.query();

        }catch (SQLException e){
            e.printStackTrace();
        }
        if(resultFeeds.size() > 0){
            return resultFeeds.get(0);
        }else{
            return null;
        }
    }

    public List<SurgeryEntity> getSurgeryByProfileId(int profileId){
        List<SurgeryEntity> resultFeeds = new ArrayList<SurgeryEntity>();
        try{
            QueryBuilder<SurgeryEntity, ?> builder = dao.queryBuilder();
            // ne keeps every row whose is_deleted is not true; the results are then sorted by
            // name, ascending.
            builder.where().eq("profile_id", profileId).and().ne("is_deleted", true);
            builder.orderBy("name", true);
            resultFeeds = builder.query();
        }catch (SQLException e){
            e.printStackTrace();
        }
        return resultFeeds;
    }
}
