/*
 * Maps attachment records received from a sync into AttachmentsEntity rows through an ORMLite DAO,
 * and offers lookups and deletions over those rows. The constructor builds one DBHelper, which
 * every instance then shares through a static field. It also fetches this instance's DAO, which
 * every other method uses. parseAttachments is the sync entry point: it reuses any stored row with
 * the same id, then either flags the row as deleted or refreshes its fields, derives a type and
 * dates, caches the preview image for image attachments, and upserts the row. Database errors are
 * printed rather than thrown, so callers get an empty list or null instead.
 */
package com.galvovex.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.galvovex.application.APP;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.AttachmentsEntity;
import com.galvovex.entities.RecordEntity;
import com.galvovex.model.Response.SyncAttachmentResponse;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Attachment {
    /**
     * Created from the first Context passed to any instance and kept for the life of the process;
     * later contexts never replace it.
     */
    private static DBHelper dbHelper;
    /**
     * Stays null if getDao throws in the constructor, and every method below dereferences it.
     */
    protected Dao<AttachmentsEntity, ?> dao;
    /**
     * The Z pattern parses numeric offsets such as +0700 after the milliseconds.
     */
    SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    private Context ctx;

    public Attachment(Context cntx) {
        ctx = cntx;
        if (dbHelper == null) {
            dbHelper = new DBHelper(cntx);
        }
        try {
            if (dao == null) {
                dao = dbHelper.getDao(AttachmentsEntity.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts from the stored row when one exists, so fields the deleted branch does not touch keep
     * their stored values.
     */
    public void parseAttachments(SyncAttachmentResponse result, RecordEntity recordEntity) {
        APP.logError("##RECORD PARSE ATTACHMENT " + result.getImage_url()+ " - "+result.getAttachment_type());
        AttachmentsEntity attachmentEntity = getAttachmentById(result.getId());
        if (attachmentEntity == null) {
            attachmentEntity = new AttachmentsEntity();
            attachmentEntity.setId(result.getId());
            // The parent record is set only for a new row; an existing row keeps the record it was
            // first saved with.
            attachmentEntity.setRecord(recordEntity);
        }
        // The status check ignores case, so "DELETED" also takes the soft-delete path. An unseen
        // id that arrives as deleted is still written, as a row that is only flagged.
        if (StringUtil.checkNullString(result.getResource_status()).equalsIgnoreCase("deleted")){
            attachmentEntity.setIsDeleted(true);
            upsertToDatabase(attachmentEntity);
        }
        else {
            attachmentEntity.setIsDeleted(false);
            // The numeric medical record id is stored as text, e.g. 42 becomes "42".
            attachmentEntity.setMedic_id("" + result.getMedical_record_id());
            attachmentEntity.setImageUrl(StringUtil.checkNullString(result.getImage_url()));
            attachmentEntity.setThumbnail(StringUtil.checkNullString(result.getThumbnail_url()));
            attachmentEntity.setPdfUrl(StringUtil.checkNullString(result.getFile_url()));
            APP.logError("URL IMAGE SAVE DB : "+result.getImage_url());
            // Derive the type from the URLs when the server does not send one
            String attachmentType = StringUtil.checkNullString(result.getAttachment_type());
            // Derivation checks both URLs and is case-sensitive: an image URL ending in ".PDF"
            // with an empty file URL yields "image".
            if (attachmentType.isEmpty()) {
                String imageUrl = StringUtil.checkNullString(result.getImage_url());
                String fileUrl = StringUtil.checkNullString(result.getFile_url());
                if (imageUrl.contains(".pdf") || fileUrl.contains(".pdf")) {
                    attachmentType = "pdf";
                } else {
                    attachmentType = "image";
                }
            }
            attachmentEntity.setTypes(attachmentType);
            try {
                // A missing or unparseable timestamp falls back to the current time instead of
                // leaving the date unset.
                Date created = sdfTimeZone.parse(result.getCreated_at());
                attachmentEntity.setCreatedDate(created);

            } catch (Exception e) {
                e.printStackTrace();
                attachmentEntity.setCreatedDate(new Date());
            }
            try {
                Date updated = sdfTimeZone.parse(result.getUpdated_at());
                attachmentEntity.setUpdateDate(updated);

            } catch (Exception e) {
                e.printStackTrace();
                attachmentEntity.setUpdateDate(new Date());
            }
            // Only image attachments are cached, and the type match ignores case. The thumbnail is
            // preferred, the full image is the fallback, and nothing is downloaded when both are
            // empty.
            if (attachmentType.equalsIgnoreCase("image")) {
                String urlImage = result.getThumbnail_url();
                if (StringUtil.checkNullString(urlImage).isEmpty()) {
                    urlImage = result.getImage_url();
                }
                if (!StringUtil.checkNullString(urlImage).isEmpty()) {
                    APP.downloadImageCache(ctx, urlImage);
                }
            }
            upsertToDatabase(attachmentEntity);
        }

    }

    /**
     * createOrUpdate inserts the row or updates the one with the same id.
     */
    private void upsertToDatabase(AttachmentsEntity attachmentEntity) {
        try {
            dao.createOrUpdate(attachmentEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts only when no row with this id exists and leaves an existing row unchanged.
     */
    private void saveToDatabase(AttachmentsEntity attachmentEntity) {
        try {

            dao.createIfNotExists(attachmentEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAttachmentData(AttachmentsEntity attachmentEntity) {
        try {
            dao.delete(attachmentEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hard-deletes every attachment whose records column matches the given record, issuing one
     * delete per row. If the query fails the list stays empty and nothing is removed.
     */
    public void deleteAttachmentDatabyRecord(RecordEntity attachmentEntity) {
        List<AttachmentsEntity> result = new ArrayList<>();
        try {
            result = dao.queryBuilder().where().eq("records", attachmentEntity).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (result.size() > 0) {
            for (AttachmentsEntity deleteData : result) {
                deleteAttachmentData(deleteData);
            }
        }
    }

    /**
     * Keeps the row and only sets its flag; update changes no row when the id is not stored.
     */
    public void softDelete(AttachmentsEntity entity) {
        try {
            entity.setIsDeleted(true);
            dao.update(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when the id is absent and when the query fails.
     */
    public AttachmentsEntity getAttachmentById(int Id) {
        List<AttachmentsEntity> result = new ArrayList<>();
        try {
            result = dao.queryBuilder().where().eq("id", Id).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (result.size() > 0) {
            return result.get(0);
        } else {
            return null;
        }
    }

    /**
     * Without wildcards the LIKE acts as an exact match on the record column. Soft-deleted rows
     * are excluded and results come back in ascending id order.
     */
    public List<AttachmentsEntity> getAttachmentByRecord(RecordEntity record) {
        List<AttachmentsEntity> dataResult = new ArrayList<>();
        try {
            QueryBuilder<AttachmentsEntity, ?> queryBuilder = dao.queryBuilder();
            Where<AttachmentsEntity, ?> where = queryBuilder.where();
            where.like("records", record)
                    .and()
                    .ne("is_deleted", true);
            queryBuilder.orderBy("id", true);
            dataResult = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dataResult;
    }

    /**
     * Returns the record's live attachments whose ids are not in listId, in ascending id order.
     */
    public List<AttachmentsEntity> getAttachmentForUpdate(RecordEntity record, List<Integer> listId) {
        List<AttachmentsEntity> dataResult = new ArrayList<>();
        try {
            QueryBuilder<AttachmentsEntity, ?> queryBuilder = dao.queryBuilder();
            Where<AttachmentsEntity, ?> where = queryBuilder.where();
            where.notIn("id", listId)
                    .and()
                    .like("records", record)
                    .and()
                    .ne("is_deleted", true);
            queryBuilder.orderBy("id", true);
            dataResult = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dataResult;
    }
}
