/*
 * Mirrors event records from sync responses into a local ORMLite table and answers list queries
 * over that table. parseEvent first hands each response to TimeLine, then creates or updates the
 * row with the same id. A deleted status keeps the row but blanks its title and header and sets
 * is_deleted. When the row was deleted or its title changed, Record is asked to retag the event.
 * Every list query leaves out rows whose is_deleted is true and sorts them newest date first, with
 * ties broken by descending id. SQL errors are printed and swallowed, so callers get null or an
 * empty list instead of an exception.
 */
package com.galvovex.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galvovex.application.APP;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.EventEntity;
import com.galvovex.model.Response.SyncEventResponse;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Event {

  private Context ctx;
  /**
   * sdf reads the plain calendar date of an event; sdfTimeZone reads created/updated timestamps
   * that carry milliseconds and a numeric zone offset such as "+0700".
   */
  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
  SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
  private TimeLine timeLineDB;
  private Record recordDB;
  /**
   * Static, so the context passed to the first constructed instance creates the helper that every
   * later instance of this class reuses.
   */
  private static DBHelper dbHelper;
  protected Dao<EventEntity, ?> dao;



 public Event(Context context) {

    this.ctx = context;
    if (dbHelper == null) {
      dbHelper = new DBHelper(context);
    }

    try {
      if (dao == null) {
        dao = dbHelper.getDao(EventEntity.class);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }


  }

  /**
   * The timeline is updated before the event row itself, and the tag update in Record runs last,
   * after the row is saved.
   */
  public void parseEvent(SyncEventResponse event){
  if(timeLineDB == null){
    timeLineDB = new TimeLine(ctx);
  }
  timeLineDB.parseEvent(event);
   EventEntity eventEntity = getEventById(event.getId());
   // Stays false for a brand-new event that is not deleted, so inserting a new event never retags
   // it.
   boolean updateTag=false;
    if(eventEntity==null){ // insert new
      updateTag=false;
      eventEntity = new EventEntity();
      eventEntity.setId(event.getId());
      eventEntity.setProfileId(event.getProfile_id());
    }else{
      String titlenew = StringUtil.checkNullString(event.getTitle());
      // The stored title is compared with the incoming one ignoring case, so a change of case
      // alone does not trigger a retag.
      if(!eventEntity.getTitle().equalsIgnoreCase(titlenew)){
        updateTag=true;
      }
    }

    // Soft delete: the row is kept with an empty title and header, and its other columns keep
    // their previous values. The tag update below then receives that empty title.
    if (StringUtil.checkNullString(event.getResource_status()).equalsIgnoreCase("deleted")) {
      eventEntity.setIsDeleted(true);
      eventEntity.setTitle("");
      eventEntity.setHeader("");
      upsertToDatabase(eventEntity);
      updateTag=true;
    }else{
      eventEntity.setIsDeleted(false);
      eventEntity.setHeader(StringUtil.checkNullString(event.getEvent_header()));
      eventEntity.setTitle(StringUtil.checkNullString(event.getTitle()));
      eventEntity.setDescription(StringUtil.checkNullString(event.getDescription()));
      eventEntity.setDoctorName(StringUtil.checkNullString(event.getDoctor_name()));
      eventEntity.setLocation(StringUtil.checkNullString(event.getLocation()));
      eventEntity.setIsSYnc(true);
      try {
        // A missing or unparsable timestamp falls back to the current time instead of leaving the
        // column unset; the same applies to the update time below.
        eventEntity.setCreatedDate(sdfTimeZone.parse(event.getCreated_at()));
      } catch (Exception e) {
        e.printStackTrace();
        eventEntity.setCreatedDate(new Date());
      }

      try {
        eventEntity.setUpdateDate(sdfTimeZone.parse(event.getUpdated_at()));
      } catch (Exception e) {
        e.printStackTrace();
        eventEntity.setUpdateDate(new Date());
      }

      // Three-step fallback: the event's own yyyy-MM-dd date, else the created_at timestamp, else
      // now. An event with a bad date but a valid created_at is therefore dated at its creation
      // time.
      try {
        eventEntity.setDate(sdf.parse(event.getDate()));
      } catch (Exception e) {
        e.printStackTrace();
        try {
          eventEntity.setDate(sdfTimeZone.parse(event.getCreated_at()));
        } catch (Exception e1) {
          e1.printStackTrace();
          eventEntity.setDate(new Date());
        }

      }
      APP.logError("RESPONSE SYNC EVENT SAVE EVENT : "+eventEntity.getDescription());
      upsertToDatabase(eventEntity);
    }
    //update tag
    if(updateTag){
      if(recordDB==null){
        recordDB = new Record(ctx);
      }
      // Passes the id together with the title just stored, which is empty after a delete.
      recordDB.updateTagByEvent(eventEntity.getId(), eventEntity.getTitle());
    }

  }

  /**
   * createOrUpdate inserts a new row or overwrites the one with the same id. Any SQLException is
   * only printed.
   */
  private void upsertToDatabase(EventEntity event) {

    try {
      dao.createOrUpdate(event);
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  private void saveToDatabase(EventEntity event) {

    try {
      dao.createIfNotExists(event);
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Timeline data for the event is removed before the flag is set. up is the same object as event,
   * so the caller's instance is marked deleted too, even if the update then fails.
   */
  public void softDelete(EventEntity event){
    if(timeLineDB == null){
      timeLineDB = new TimeLine(ctx);
    }
    timeLineDB.deleteEventData(event.getId());
    try {
      EventEntity up = event;
      up.setIsDeleted(true);
      dao.update(up);
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the first row with that id, or null when there is none or the query failed.
   */
  public EventEntity getEventById(int id) {

    List<EventEntity> profiles = new ArrayList<>();
    try {
      profiles = dao.queryBuilder().where().eq("id", id).query();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    if (profiles.size() > 0) {
      return profiles.get(0);
    }
    return null;
  }

  /**
   * Only non-deleted events of one profile are returned, newest date first.
   */
  public List<EventEntity> getEventByProfileId(int profileId){
    List<EventEntity> events = new ArrayList<>();
    try {
      QueryBuilder<EventEntity, ?> qb = dao.queryBuilder();
      qb.where().eq("profile_id", profileId).and().ne("is_deleted",true);
      qb.orderBy("date", false);
      qb.orderBy("id", false);
      events = qb.query();
    } catch (SQLException e) {
      e.printStackTrace();
    }

    return events;
  }

  public List<EventEntity> getEventDoctorVisitByProfileId(int profileId){
    List<EventEntity> events = new ArrayList<>();
    try {
      QueryBuilder<EventEntity, ?> qb = dao.queryBuilder();
      // Same filter and order as getEventByProfileId, limited to rows whose title equals
      // "consultation".
      qb.where().eq("profile_id", profileId).and().ne("is_deleted",true).and().eq("title","consultation");
      qb.orderBy("date", false);
      qb.orderBy("id", false);
      events = qb.query();
    } catch (SQLException e) {
      e.printStackTrace();
    }

    return events;
  }

    public List<EventEntity> getEventByProfileIdSectionByTitle(int profileId){
        List<EventEntity> events = new ArrayList<>();
        try {
            QueryBuilder<EventEntity, ?> qb = dao.queryBuilder();
            qb.where().eq("profile_id", profileId).and().ne("is_deleted",true);
            // Sorting by title first groups events into sections by title; within each title the
            // newest date comes first.
            qb.orderBy("title", true);
            qb.orderBy("date", false);
            qb.orderBy("id", false);
            events = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return events;
    }

    public List<EventEntity> searchEventByProfileIdSectionByTitle(int profileId, String key){
        List<EventEntity> events = new ArrayList<>();
        try {
            QueryBuilder<EventEntity, ?> qb = dao.queryBuilder();
            // A key that is blank after trimming disables the description filter. Otherwise the
            // untrimmed key is used as a LIKE substring, so % or _ in it act as wildcards.
            if(key.trim().isEmpty()){
                qb.where().eq("profile_id", profileId).and().ne("is_deleted",true);
            }else{
                qb.where().eq("profile_id", profileId).and().ne("is_deleted",true).and().like("description", "%"+key+"%");
            }

            qb.orderBy("title", true);
            qb.orderBy("date", false);
            qb.orderBy("id", false);
            events = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return events;
    }

  public List<EventEntity> getEventByListProfileId(List<Integer> profilesId){
    List<EventEntity> events = new ArrayList<>();

      try {
        QueryBuilder<EventEntity, ?> qb = dao.queryBuilder();
        // Matches any profile in the list and uses the same ordering as the single-profile query.
        qb.where().in("profile_id", profilesId).and().ne("is_deleted",true);
        qb.orderBy("date", false);
        qb.orderBy("id", false);
        events = qb.query();
      } catch (SQLException e) {
        e.printStackTrace();
      }
      return events;


  }

  /**
   * Record supplies the ids of the events carrying this tag for the profile. An empty id list
   * returns an empty list without running a query. This local recordDB hides the field of the same
   * name.
   */
  public List<EventEntity> getEventByTag(String tag,int profileId){
    Record recordDB = new Record(ctx);
    List<Integer> listId = recordDB.getEventIdByTag(tag,profileId);

    List<EventEntity> events = new ArrayList<>();
    if(!listId.isEmpty()){
      try {
        QueryBuilder<EventEntity, ?> qb = dao.queryBuilder();
        qb.where().in("id", listId).and().ne("is_deleted",true);
        qb.orderBy("date", false);
        qb.orderBy("id", false);
        events = qb.query();
        return events;
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }
    return events;

  }


}
