/*
 * Stores appointments from two server replies, the sync feed and the booking response, in a local
 * table through an ORMLite DAO from a DBHelper shared by all instances. Both parseAppointment
 * overloads merge into the row with the same id, either only flagging it deleted or copying its
 * fields, with the consultation object kept as Gson JSON text. getAppointmentById and two listings
 * attach doctor entities, and most of those also location entities, looked up through Doctor and
 * PartnerLocation. The general listings filter on state, while the deleted flag is checked only by
 * getAppointmentByProfile.
 */
package com.galvovex.database;

import android.content.Context;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galvovex.application.APP;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.AppointmentEntity;
import com.galvovex.entities.DoctorEntity;
import com.galvovex.entities.PartnerLocationEntity;
import com.galvovex.model.Response.BookAppointmentResponse;
import com.galvovex.model.Response.ConsultationResponse;
import com.galvovex.model.Response.SyncAppointmentResponse;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Appointment {

    /**
     * Static, so the helper built from the first instance's context serves every later instance.
     */
    private static DBHelper dbHelper;
    protected Dao<AppointmentEntity, ?> dao;

    private Context ctx;

    /**
     * Parses created and updated timestamps; a value that does not fit throws and the current time
     * is used instead.
     */
    SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    public Appointment(Context ctx) {
        this.ctx = ctx;

        if (dbHelper == null) {
            dbHelper = new DBHelper(ctx);
        }

        try {
            if (dao == null)
                dao = dbHelper.getDao(AppointmentEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void parseAppointment(SyncAppointmentResponse syncAppointmentResponse) {
        // The lookup goes through getAppointmentById, so merging into an existing row also runs
        // its doctor and location queries.
        AppointmentEntity appointmentEntity = getAppointmentById(syncAppointmentResponse.getId());
        if (appointmentEntity == null) {
            appointmentEntity = new AppointmentEntity();
            appointmentEntity.setId(syncAppointmentResponse.getId());
        }

        // Compared case-insensitively; in this branch every other stored field is left as it was.
        if (StringUtil.checkNullString(syncAppointmentResponse.getResource_status()).equalsIgnoreCase("deleted")) {
            appointmentEntity.setIsDeleted(true);
            upsertToDatabase(appointmentEntity);
        } else {

            // Clearing the flag restores an appointment deleted earlier when the server sends it
            // again.
            appointmentEntity.setIsDeleted(false);
            appointmentEntity.setProfileId(syncAppointmentResponse.getProfile_id());
            appointmentEntity.setPartnerId(syncAppointmentResponse.getPartner_id());
            appointmentEntity.setLocationId(syncAppointmentResponse.getLocation_id());
            appointmentEntity.setServiceId(syncAppointmentResponse.getService_id());
            appointmentEntity.setDateTime(StringUtil.checkNullString(syncAppointmentResponse.getDatetime()));
            appointmentEntity.setDate(StringUtil.checkNullString(syncAppointmentResponse.getDate()));
            appointmentEntity.setTime(StringUtil.checkNullString(syncAppointmentResponse.getTime()));
            appointmentEntity.setType(StringUtil.checkNullString(syncAppointmentResponse.getType()));
            appointmentEntity.setNotes(StringUtil.checkNullString(syncAppointmentResponse.getNotes()));
            appointmentEntity.setState(StringUtil.checkNullString(syncAppointmentResponse.getState()));
            // A null consultation leaves the previously stored JSON in place instead of clearing
            // it.
            if (syncAppointmentResponse.getConsultation() != null) {
                String dataConsultationJson = new Gson().toJson(syncAppointmentResponse.getConsultation());
                appointmentEntity.setConsultation(dataConsultationJson);
            }
            appointmentEntity.setStartedAt(StringUtil.checkNullString(syncAppointmentResponse.getStarted_at()));
            appointmentEntity.setCompletedAt(StringUtil.checkNullString(syncAppointmentResponse.getCompleted_at()));
            // Valid and initial appointment id come only from the sync reply; the booking overload
            // leaves them as stored.
            appointmentEntity.setValid(syncAppointmentResponse.getValid());
            appointmentEntity.setQueue(syncAppointmentResponse.getQueue());
            appointmentEntity.setQueueNumber(StringUtil.checkNullString(syncAppointmentResponse.getQueue_number()));
            appointmentEntity.setInitialAppointmentId(StringUtil.checkNullString(syncAppointmentResponse.getInitial_appointment_id()));
            try {
                appointmentEntity.setCreatedDate(sdfTimeZone.parse(syncAppointmentResponse.getCreated_at()));
            } catch (Exception e) {
                // Any parse exception, including one from a missing value, falls back to the
                // current time.
                e.printStackTrace();
                appointmentEntity.setCreatedDate(new Date());
            }

            try {
                appointmentEntity.setUpdateDate(sdfTimeZone.parse(syncAppointmentResponse.getUpdated_at()));
            } catch (Exception e) {
                e.printStackTrace();
                appointmentEntity.setUpdateDate(new Date());
            }

            upsertToDatabase(appointmentEntity);
        }
    }

    /**
     * Same merge as the sync overload, for a booking reply that carries no valid flag or initial
     * appointment id.
     */
    public void parseAppointment(BookAppointmentResponse bookAppointmentResponse) {
        AppointmentEntity appointmentEntity = getAppointmentById(bookAppointmentResponse.getId());
        if (appointmentEntity == null) {
            appointmentEntity = new AppointmentEntity();
            appointmentEntity.setId(bookAppointmentResponse.getId());
        }

        if (StringUtil.checkNullString(bookAppointmentResponse.getResource_status()).equalsIgnoreCase("deleted")) {
            appointmentEntity.setIsDeleted(true);
            upsertToDatabase(appointmentEntity);
        } else {

            appointmentEntity.setIsDeleted(false);
            appointmentEntity.setProfileId(bookAppointmentResponse.getProfile_id());
            appointmentEntity.setPartnerId(bookAppointmentResponse.getPartner_id());
            appointmentEntity.setLocationId(bookAppointmentResponse.getLocation_id());
            appointmentEntity.setServiceId(bookAppointmentResponse.getService_id());
            appointmentEntity.setDateTime(StringUtil.checkNullString(bookAppointmentResponse.getDatetime()));
            appointmentEntity.setDate(StringUtil.checkNullString(bookAppointmentResponse.getDate()));
            appointmentEntity.setTime(StringUtil.checkNullString(bookAppointmentResponse.getTime()));
            appointmentEntity.setType(StringUtil.checkNullString(bookAppointmentResponse.getType()));
            appointmentEntity.setNotes(StringUtil.checkNullString(bookAppointmentResponse.getNotes()));
            appointmentEntity.setState(StringUtil.checkNullString(bookAppointmentResponse.getState()));
            // As in the sync overload, a null consultation keeps the stored JSON.
            if (bookAppointmentResponse.getConsultation() != null) {
                String dataConsultationJson = new Gson().toJson(bookAppointmentResponse.getConsultation());
                appointmentEntity.setConsultation(dataConsultationJson);
            }
            appointmentEntity.setStartedAt(StringUtil.checkNullString(bookAppointmentResponse.getStarted_at()));
            appointmentEntity.setCompletedAt(StringUtil.checkNullString(bookAppointmentResponse.getCompleted_at()));
            appointmentEntity.setQueue(bookAppointmentResponse.getQueue());
            appointmentEntity.setQueueNumber(StringUtil.checkNullString(bookAppointmentResponse.getQueue_number()));
            try {
                appointmentEntity.setCreatedDate(sdfTimeZone.parse(bookAppointmentResponse.getCreated_at()));
            } catch (Exception e) {
                // Falls back to the current time on any parse exception.
                e.printStackTrace();
                appointmentEntity.setCreatedDate(new Date());
            }

            try {
                appointmentEntity.setUpdateDate(sdfTimeZone.parse(bookAppointmentResponse.getUpdated_at()));
            } catch (Exception e) {
                e.printStackTrace();
                appointmentEntity.setUpdateDate(new Date());
            }

            upsertToDatabase(appointmentEntity);
        }
    }

    public void updateAppointmentConsultation(int appointmentId, ConsultationResponse consultationResponse) {
        AppointmentEntity appointmentEntity = getAppointmentById(appointmentId);
        // The state is set before the null check, but the row is written only when a consultation
        // is given; with null nothing reaches the database.
        appointmentEntity.setState("initiated");
        if (consultationResponse != null) {
            String dataConsultationJson = new Gson().toJson(consultationResponse);
            appointmentEntity.setConsultation(dataConsultationJson);
            upsertToDatabase(appointmentEntity);
        }
    }


    public void upsertToDatabase(AppointmentEntity appointmentEntity) {
        try {
            // createOrUpdate inserts when the id is absent and updates otherwise; errors are
            // printed and swallowed.
            dao.createOrUpdate(appointmentEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void saveToDatabase(AppointmentEntity appointmentEntity) {
        try {
            // createIfNotExists inserts only when the id is absent and leaves an existing row
            // unchanged, unlike upsertToDatabase.
            dao.createIfNotExists(appointmentEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAppointmentData(AppointmentEntity appointmentEntity) {
        try {
            // Removes the row outright, unlike the two soft-delete methods, which only set the
            // flag.
            dao.delete(appointmentEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void safeDeleteAppointment(int appointmentId) {
        // Reads the stored row by id and writes it with createOrUpdate, whereas softDelete updates
        // the entity it is given.
        AppointmentEntity appointmentEntity = getAppointmentById(appointmentId);
        appointmentEntity.setIsDeleted(true);
        upsertToDatabase(appointmentEntity);
    }

    public void softDelete(AppointmentEntity appointmentEntity) {
        try {
            appointmentEntity.setIsDeleted(true);
            // update only changes an existing row; an entity never stored is not inserted.
            dao.update(appointmentEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public AppointmentEntity getAppointmentById(int id) {
        List<AppointmentEntity> appointmentEntityList = new ArrayList<AppointmentEntity>();
        try {
            appointmentEntityList = dao.queryBuilder().where().eq("id", id).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Only the first match is used; its doctor is found by partner id and its location by
        // location id, through new helpers on each call.
        if (appointmentEntityList.size() > 0) {
            Doctor doctorDB = new Doctor(ctx);
            PartnerLocation partnerLocationDB = new PartnerLocation(ctx);

            DoctorEntity doctorEntity = doctorDB.getDoctorById(appointmentEntityList.get(0).getPartnerId());
            PartnerLocationEntity locationEntity = partnerLocationDB.getPartnerLocationById(appointmentEntityList.get(0).getLocationId());

            appointmentEntityList.get(0).setDoctor(doctorEntity);
            appointmentEntityList.get(0).setLocation(locationEntity);

            return appointmentEntityList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Runs one query per id and concatenates results in list order: an empty list gives an empty
     * result, and a repeated id repeats its rows.
     */
    public List<AppointmentEntity> getAppointmentByProfile(List<Integer> listProfileId) {
        List<AppointmentEntity> AppointmentEntityList = new ArrayList<AppointmentEntity>();

        for (int i = 0; i < listProfileId.size(); i++) {
            AppointmentEntityList.addAll(getAppointmentByProfile(listProfileId.get(i).intValue()));
        }

        return AppointmentEntityList;
    }

    public List<AppointmentEntity> getAppointmentByProfile(int profileId) {
        List<AppointmentEntity> AppointmentEntityList = new ArrayList<AppointmentEntity>();

        try {
            QueryBuilder<AppointmentEntity, ?> qb = dao.queryBuilder();
            // Deleted rows are excluded and no order is applied.
            qb.where().eq("profile_id", profileId).and().ne("is_deleted", true);
            AppointmentEntityList = qb.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return AppointmentEntityList;
    }

    public int getAppointmentCount() {
        try {
            // countOf counts every row, deleted ones included; narrowing the double caps counts
            // above Integer.MAX_VALUE at that value, and an SQL error returns 0, the same as an
            // empty table.
            Double dbCount = new Double(dao.countOf());
            return dbCount.intValue();
        } catch (SQLException e) {
            return 0;
        }
    }

    public List<AppointmentEntity> getAllAppointment() {
        List<AppointmentEntity> listAppointmentEntity = new ArrayList<AppointmentEntity>();
        try {
            QueryBuilder<AppointmentEntity, ?> qb = dao.queryBuilder();
            // Drops rescheduled and canceled but not rows flagged deleted; in SQL a row with a
            // NULL state fails both ne tests and is dropped too.
            qb.where().ne("state", "rescheduled").and().ne("state", "canceled");
            qb.orderBy("datetime", false);
            listAppointmentEntity = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return listAppointmentEntity;
    }

    public List<AppointmentEntity> getAllOnlineAppointment(int profile_id) {
        List<AppointmentEntity> listAppointmentEntity = new ArrayList<AppointmentEntity>();
        try {
            QueryBuilder<AppointmentEntity, ?> qb = dao.queryBuilder();
            // Keeps one profile's rows whose type equals "Online", excluding the same two states,
            // newest datetime first.
            qb.where()
                    .eq("profile_id", profile_id).and()
                    .eq("type", "Online").and()
                    .ne("state", "rescheduled").and()
                    .ne("state", "canceled");
            qb.orderBy("datetime", false);
            listAppointmentEntity = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        Doctor doctorDB = new Doctor(ctx);

        // Each row is logged as JSON through APP.logError, and only its doctor is attached;
        // location stays unset here.
        for (int i = 0; i < listAppointmentEntity.size(); i++) {
            String dataResponse = new Gson().toJson(listAppointmentEntity.get(i));
            APP.logError("DATA " + i + ": id:" + listAppointmentEntity.get(i).getId() + " >> " + dataResponse);
            DoctorEntity doctorEntity = doctorDB.getDoctorById(listAppointmentEntity.get(i).getPartnerId());
            listAppointmentEntity.get(i).setDoctor(doctorEntity);
        }
        return listAppointmentEntity;
    }

    public List<AppointmentEntity> getAllAppointmentByDate(String date) {
        List<AppointmentEntity> AppointmentEntityList = new ArrayList<AppointmentEntity>();

        try {
            QueryBuilder<AppointmentEntity, ?> qb = dao.queryBuilder();
            // Only canceled is excluded, so rescheduled appointments on that date remain; the date
            // must equal the stored text.
            qb.where().eq("date", date).and().ne("state", "canceled");
            qb.orderBy("datetime", false);
            AppointmentEntityList = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return AppointmentEntityList;
    }

    public List<AppointmentEntity> getAllAppointmentByProfileId(int profile_id) {
        List<AppointmentEntity> listAppointmentEntity = new ArrayList<AppointmentEntity>();
        try {
            QueryBuilder<AppointmentEntity, ?> qb = dao.queryBuilder();
            qb.where().eq("profile_id", profile_id).and()
                    .ne("state", "rescheduled").and()
                    .ne("state", "canceled");
            // Ascending, so oldest first, unlike the other listings.
            qb.orderBy("datetime", true);
            listAppointmentEntity = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        Doctor doctorDB = new Doctor(ctx);
        PartnerLocation partnerLocationDB = new PartnerLocation(ctx);

        for (int i = 0; i < listAppointmentEntity.size(); i++) {
            String dataResponse = new Gson().toJson(listAppointmentEntity.get(i));
            APP.logError("DATA APPOINTMENT" + i + ": id:" + listAppointmentEntity.get(i).getId() + " >> " + dataResponse);
            DoctorEntity doctorEntity = doctorDB.getDoctorById(listAppointmentEntity.get(i).getPartnerId());
            // Both doctor and location are attached here, one lookup each per row.
            PartnerLocationEntity locationEntity = partnerLocationDB.getPartnerLocationById(listAppointmentEntity.get(i).getLocationId());
            listAppointmentEntity.get(i).setDoctor(doctorEntity);
            listAppointmentEntity.get(i).setLocation(locationEntity);
        }
        return listAppointmentEntity;
    }

    public List<String> getAllAppointmentLocationIds() {
        // Built on getAllAppointment, so its state filter applies and ids follow its newest-first
        // order.
        List<AppointmentEntity> allAppointmentEntity = getAllAppointment();

        List<String> locationIds = new ArrayList<>();
        for (int i = 0; i < allAppointmentEntity.size(); i++) {
            // Ids are compared as strings and the first occurrence wins, e.g. locations 5, 3, 5
            // give ["5", "3"].
            if (!locationIds.contains("" + allAppointmentEntity.get(i).getLocationId())) {
                locationIds.add("" + allAppointmentEntity.get(i).getLocationId());
            }
        }

        return locationIds;
    }
}
