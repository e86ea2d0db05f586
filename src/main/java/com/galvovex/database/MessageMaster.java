/*
 * Mirrors conversation summaries from server responses into a local ORMLite table and reads them
 * back. Each incoming MasterMessageResponse is matched to a stored row by id, then that row is
 * updated or a new one is created, and it is written with createOrUpdate. A resource status of
 * "deleted" only sets the soft-delete flag. The last message is stored in the row as a Gson JSON
 * string and decoded again when getMessageByProfileId rebuilds response objects. That method, like
 * getMessageMasterByProfileId, hides soft-deleted rows and lists the most recently updated first.
 * Database errors are caught and printed, so callers get null or empty results instead of
 * exceptions.
 */
package com.galvovex.database;

import android.content.Context;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galvovex.application.APP;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.MessageMasterEntity;
import com.galvovex.model.Response.MasterMessageResponse;
import com.galvovex.model.Response.MessageResponse;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class MessageMaster {

    /**
     * Data access object for the entity table. It is fetched in the constructor and left unset if
     * getDao throws.
     */
    protected Dao<MessageMasterEntity, ?> dao;
    private Context ctx;
    /**
     * Static, so the first MessageMaster built creates the helper with its Context and every later
     * instance reuses that helper.
     */
    private static DBHelper dbHelper;

    /**
     * Parses server timestamps that carry milliseconds and a numeric zone offset such as +0000.
     * Each instance has its own formatter.
     */
    SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    public MessageMaster(Context ctx) {

        this.ctx = ctx;

        // The helper is created only on the first construction; later contexts are kept in ctx but
        // do not replace the helper.
        if (this.dbHelper == null) {
            this.dbHelper = new DBHelper(ctx);
        }
        try {
            if (this.dao == null) {
                this.dao = this.dbHelper.getDao(MessageMasterEntity.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void parseMessageMaster(MasterMessageResponse item) {
        // Reuses the stored row when the id exists, so fields not set below keep their stored
        // values; otherwise a fresh entity carrying only the id is used.
        MessageMasterEntity entity = getMessageMasterById(item.getId());

        if( entity == null) {
            entity = new MessageMasterEntity();
            entity.setId(item.getId());
        }
        // The status is compared case-insensitively, so "Deleted" and "DELETED" also take the
        // soft-delete branch, which changes nothing but the flag.
        if (StringUtil.checkNullString(item.getResource_status()).equalsIgnoreCase("deleted")) {
            entity.setIsDeleted(true);
            upsertToDatabase(entity);//softdelete
        }
        else {//save or update if not deleted
            // Clearing the flag here revives a row that an earlier response had soft-deleted.
            entity.setIsDeleted(false);
            entity.setProfileID(item.getProfile_id());
            entity.setDoctorID(item.getDoctor_id());
            entity.setUnread(item.isUnread());

            // An empty string marks a conversation without a last message; getMessageByProfileId
            // checks for exactly that before decoding JSON.
            String lastMessage = "";
            MessageResponse lMsg = item.getLast_message();

            if(lMsg != null) {
                lastMessage = new Gson().toJson(lMsg);
            }

            entity.setLastMessage(lastMessage);

            // Any parse failure, including a missing or differently formatted created_at, falls
            // back to the current time rather than stopping the save.
            try {
                entity.setCreatedDate(sdfTimeZone.parse(item.getCreated_at()));

            } catch (Exception e) {
                e.printStackTrace();
                entity.setCreatedDate(new Date());
            }

            // The update date follows the newest activity. It is the last message's creation time
            // when there is one, otherwise the conversation's own creation time, and the profile
            // queries sort on it newest first.
            try {
                if(item.getLast_message() != null) {
                    entity.setUpdateDate(sdfTimeZone.parse(item.getLast_message().getCreated_at()));
                }else{
                    entity.setUpdateDate(sdfTimeZone.parse(item.getCreated_at()));
                }

            } catch (Exception e) {
                e.printStackTrace();
                entity.setUpdateDate(new Date());
            }

            upsertToDatabase(entity);
        }
    }

    /**
     * Applies the same per-item mapping as parseMessageMaster. Non-deleted items are collected and
     * written together in one batch at the end, while deleted ones are soft-deleted at once, one
     * by one. Each item still costs one lookup query. If the list holds the same id twice, both
     * lookups see the row as it was before the batch and both entities are queued. The later one
     * wins because the batch writes in list order.
     */
    public void parseMessageMasterList(List<MasterMessageResponse> items) {

        final List<MasterMessageResponse> entities = items;
        final List<MessageMasterEntity> messages = new ArrayList<>();

        for(MasterMessageResponse item : entities) {

            MessageMasterEntity entity = getMessageMasterById(item.getId());
            if( entity == null) {
                entity = new MessageMasterEntity();
                entity.setId(item.getId());
            }

            if (StringUtil.checkNullString(item.getResource_status()).equalsIgnoreCase("deleted")) {
                entity.setIsDeleted(true);
                upsertToDatabase(entity);//softdelete
            }
            else {
                entity.setIsDeleted(false);
                entity.setProfileID(item.getProfile_id());
                entity.setDoctorID(item.getDoctor_id());
                entity.setUnread(item.isUnread());

                String lastMessage = "";
                MessageResponse lMsg = item.getLast_message();

                if (lMsg != null) {
                    lastMessage = new Gson().toJson(lMsg);
                }

                entity.setLastMessage(lastMessage);

                try {
                    entity.setCreatedDate(sdfTimeZone.parse(item.getCreated_at()));

                } catch (Exception e) {
                    e.printStackTrace();
                    entity.setCreatedDate(new Date());
                }

                try {
                    if (item.getLast_message() != null) {
                        entity.setUpdateDate(sdfTimeZone.parse(item.getLast_message().getCreated_at()));
                    } else {
                        entity.setUpdateDate(sdfTimeZone.parse(item.getCreated_at()));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    entity.setUpdateDate(new Date());
                }

                // Queued rather than written; these entities reach the database only when
                // upsertListToDatabase runs after the loop.
                messages.add(entity);

            }
        }
        upsertListToDatabase(messages);
    }

    /**
     * Runs every createOrUpdate inside a single ORMLite batch task. The first exception stops the
     * remaining writes and is logged through APP.logError instead of being thrown. The Callable
     * returns null because its result is not used.
     */
    public void upsertListToDatabase(final List<MessageMasterEntity> entities) {
        try {
            dao.callBatchTasks(new Callable<MessageMasterEntity>() {
                @Override
                public MessageMasterEntity call() throws Exception {
                    // upsert all messages as one batch ( by way of the dao )
                    for (MessageMasterEntity entity : entities) {
                        dao.createOrUpdate(entity);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            APP.logError(e.toString());
        }
    }

    private void upsertToDatabase(MessageMasterEntity data) {
        try {
            // createOrUpdate inserts when no row has the entity's id and updates that row
            // otherwise; errors are printed and swallowed.
            this.dao.createOrUpdate(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void saveToDatabase(MessageMasterEntity data) {

        try {
            // Inserts only when no row has this id, leaving an existing row untouched.
            this.dao.createIfNotExists(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the row permanently, unlike softDelete, which keeps the row and hides it behind the
     * flag.
     */
    public void deleteMasterData(MessageMasterEntity data){

        try {
            this.dao.delete(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void softDelete(MessageMasterEntity data) {

        try {
            // The flag is set on the caller's object before the update, so it stays set in memory
            // even if the write fails.
            data.setIsDeleted(true);
            this.dao.update(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row whose id matches, soft-deleted rows included, or null when none
     * matches or the query fails.
     */
    public MessageMasterEntity getMessageMasterById(int i) {

        MessageMasterEntity iData = null;
        List<MessageMasterEntity> getData = new ArrayList<>();
        try {
            getData = dao.queryBuilder().where().eq("id", i).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (getData.size() > 0) {
            iData = getData.get(0);
        }

        return iData;
    }

    /**
     * Matches on both profile id and doctor id and returns the first hit or null; soft-deleted
     * rows are not filtered out here.
     */
    public MessageMasterEntity getMessageMasterByProfileandDoctorId(int profileId, int doctorId) {

        MessageMasterEntity iData = null;
        List<MessageMasterEntity> getData = new ArrayList<>();
        try {
            getData = dao.queryBuilder().where().eq("profile_id", profileId).and().eq("doctor_id", doctorId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (getData.size() > 0) {
            iData = getData.get(0);
        }

        return iData;
    }

    public List<MasterMessageResponse> getMessageByProfileId(int profileID) {

        List<MessageMasterEntity> getData = new ArrayList<>();
        List<MasterMessageResponse> responseData = new ArrayList<>();

        try {

            QueryBuilder<MessageMasterEntity, ?> queryBuilder = dao.queryBuilder();

            // With a single value, in acts as an equality test on profile_id; rows flagged deleted
            // are excluded.
            queryBuilder.where().in("profile_id", profileID)
                    .and()
                    .ne("is_deleted", true);

            // Descending order puts the most recently updated conversation first.
            queryBuilder.orderBy("updated_date", false);


            getData = queryBuilder.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Each stored row is turned back into a response object; its dates are set as Date values
        // rather than the original strings.
        if(getData.size() > 0) {
            for(MessageMasterEntity entity : getData) {
                MasterMessageResponse msg = new MasterMessageResponse();
                msg.setProfile_id(entity.getProfileID());
                msg.setDoctor_id(entity.getDoctorID());
                msg.setUnread(entity.isUnread());
                msg.setId(entity.getId());

                String lastMsgJson = entity.getLastMessage();

                // Rows saved without a last message hold an empty string, so last_message stays
                // unset on the response instead of being decoded.
                if(!lastMsgJson.isEmpty()){
                    MessageResponse lastMsg = new Gson().fromJson(lastMsgJson, MessageResponse.class);
                    msg.setLast_message(lastMsg);
                }

                msg.setCreated_at_date(entity.getCreatedDate());
                msg.setUpdated_at_date(entity.getUpdateDate());

                responseData.add(msg);
            }
        }

        return responseData;
    }

    /**
     * Uses the same filter and newest-first order as getMessageByProfileId but returns the
     * entities themselves; a query error yields an empty list.
     */
    public List<MessageMasterEntity> getMessageMasterByProfileId(int i) {

        List<MessageMasterEntity> iData = new ArrayList<>();
        try {

            QueryBuilder<MessageMasterEntity, ?> queryBuilder = dao.queryBuilder();

            queryBuilder.where().in("profile_id", i)
                    .and()
                    .ne("is_deleted", true);

            queryBuilder.orderBy("updated_date", false);

            iData = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return iData;
    }

}
