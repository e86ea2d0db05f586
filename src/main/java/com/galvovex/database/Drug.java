/*
 * Mirrors the server's drug list into a local table and answers name searches and counts from it.
 * parseDrug writes one response at once, while parseDrugList converts a whole batch first and then
 * writes it inside a single callBatchTasks call; both look up the current row by id and either
 * mark it deleted or overwrite its fields and dates. A server deletion is stored as a flag,
 * whereas deleteDrugData removes the row.
 */
package com.galvovex.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.galvovex.application.APP;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.DrugEntity;
import com.galvovex.model.Response.SyncDrugResponse;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class Drug {
    private Context ctx;
    /**
     * Shared by all Drug instances; it is a separate field from the one in DoctorConnection, so
     * each class builds its own helper.
     */
    private static DBHelper dbHelper;
    protected Dao<DrugEntity, ?> dao;

    SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    public Drug(Context ctx) {
        this.ctx = ctx;

        if (dbHelper == null) {
            dbHelper = new DBHelper(ctx);
        }
        try {

            if (dao == null) {
                dao = dbHelper.getDao(DrugEntity.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void parseDrug(SyncDrugResponse syncDrugResponse){
        DrugEntity entity = getDrugId(syncDrugResponse.getId());
        if(entity == null){
            entity = new DrugEntity();
            entity.setId(syncDrugResponse.getId());
        }
        // The status check ignores case, so "DELETED" also counts. A deleted drug only gets its
        // flag set: its name, side effects and dates keep their stored values, or stay unset on a
        // new entity.
        if(StringUtil.checkNullString(syncDrugResponse.getResource_status()).equalsIgnoreCase("deleted")){
            entity.setIsDeleted(true);
            upsertToDatabase(entity);
        }else {
            entity.setIsDeleted(false);

            entity.setName(StringUtil.checkNullString(syncDrugResponse.getName()));
            entity.setSideEffectEn(StringUtil.checkNullString(syncDrugResponse.getSide_effect_en()));
            entity.setSideEffectID(StringUtil.checkNullString(syncDrugResponse.getSide_effect_id()));

            // The pattern needs a zone such as +0700 after the milliseconds; text that does not
            // match, or a null value, makes parse throw and the current time is stored instead.
            try {
                entity.setCreatedDate(sdfTimeZone.parse(syncDrugResponse.getCreated_at()));
            } catch (Exception e) {
                e.printStackTrace();
                entity.setCreatedDate(new Date());
            }

            try {
                entity.setUpdateDate(sdfTimeZone.parse(syncDrugResponse.getUpdated_at()));
            } catch (Exception e) {
                e.printStackTrace();
                entity.setUpdateDate(new Date());
            }

            upsertToDatabase(entity);
        }
    }

    /**
     * Builds every entity before writing, so each response still costs one getDrugId query, and
     * deleted entries join the batch with only their flag changed.
     */
    public void parseDrugList(List<SyncDrugResponse> syncDrugResponses){
        final List<DrugEntity> entities = new ArrayList<>();
        for(SyncDrugResponse syncDrugResponse : syncDrugResponses) {
            DrugEntity entity = getDrugId(syncDrugResponse.getId());
            if (entity == null) {
                entity = new DrugEntity();
                entity.setId(syncDrugResponse.getId());
            }

            if(StringUtil.checkNullString(syncDrugResponse.getResource_status()).equalsIgnoreCase("deleted")){
                entity.setIsDeleted(true);
            }else {
                entity.setIsDeleted(false);

                entity.setName(StringUtil.checkNullString(syncDrugResponse.getName()));
                entity.setSideEffectEn(StringUtil.checkNullString(syncDrugResponse.getSide_effect_en()));
                entity.setSideEffectID(StringUtil.checkNullString(syncDrugResponse.getSide_effect_id()));

                try {
                    entity.setCreatedDate(sdfTimeZone.parse(syncDrugResponse.getCreated_at()));
                } catch (Exception e) {
                    e.printStackTrace();
                    entity.setCreatedDate(new Date());
                }

                try {
                    entity.setUpdateDate(sdfTimeZone.parse(syncDrugResponse.getUpdated_at()));
                } catch (Exception e) {
                    e.printStackTrace();
                    entity.setUpdateDate(new Date());
                }
            }
            entities.add(entity);
        }

        upsertListToDatabase(entities);
    }

    /**
     * callBatchTasks runs all createOrUpdate calls as one ORMLite batch task; the first exception
     * ends the loop, so later entities are not written, and it is passed to APP.logError.
     */
    public void upsertListToDatabase(final List<DrugEntity> drugEntity){
        try {
            dao.callBatchTasks(new Callable<DrugEntity>() {
                @Override
                public DrugEntity call() throws Exception {
                    for(DrugEntity entity : drugEntity) {
                        dao.createOrUpdate(entity);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            APP.logError(e.toString());
        }
    }

    private void upsertToDatabase(final DrugEntity drugEntity){
        try {
            dao.createOrUpdate(drugEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void saveToDatabase(final DrugEntity drugEntity){
        try {
            dao.createIfNotExists(drugEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteDrugData(DrugEntity drugEntity) {
        try {
            dao.delete(drugEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is set in memory first, so the object stays marked deleted even if update fails.
     */
    public void softDelete(DrugEntity drugEntity){
        try {
            drugEntity.setIsDeleted(true);
            dao.update(drugEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public DrugEntity getDrugId(int id) {
        List<DrugEntity> drugEntities = new ArrayList<>();
        try{
            drugEntities = dao.queryBuilder().where().eq("id", id).query();
        }catch(SQLException e){
            e.printStackTrace();
        }
        if(drugEntities.size() > 0){
            return drugEntities.get(0);
        } else {
            return null;
        }
    }

    /**
     * Matches names containing keyword anywhere, with no check of the deleted flag. The keyword
     * goes between % signs unchanged, so an empty keyword gives %% and returns every drug, and %
     * or _ inside it act as wildcards.
     */
    public List<String> getDrugName(String keyword) {
        List<DrugEntity> entities = new ArrayList<>();
        try{
            entities = dao.queryBuilder().where().like("name", "%" + keyword + "%").query();
        }catch(SQLException e){
            e.printStackTrace();
        }

        APP.log("FOUNDS " + entities.size());

        List<String> names = new ArrayList<>();
        for(DrugEntity entity : entities){
            APP.log(entity.getName());
            names.add(entity.getName());
        }
        return names;
    }

    /**
     * countOf returns a long; going through Double.intValue clamps values past the int range, so
     * 3000000000 rows would read as 2147483647. Soft-deleted rows are counted, and a failed count
     * reports 0.
     */
    public int getDrugCount(){
        try {
            long count = dao.countOf();
            Number k = new Double(count);
            return k.intValue();
        } catch (SQLException e) {
            return 0;
        }
    }
}
