/*
 * Stores articles from the server in a local table through an ORMLite DAO from a DBHelper shared
 * by all instances. parseArtikel merges each model into the row with the same id, passing every
 * text field through checkNullString and then capitalizeString, and it always clears the deleted
 * flag since the model brings no deleted status. Removal is offered as a hard delete, a soft
 * delete of a given entity, or a soft delete by id.
 */
package com.galvovex.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.ArtikelEntity;
import com.galvovex.model.Response.ArtikelModel;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class Artikel {

    private static DBHelper dbHelper;
    protected Dao<ArtikelEntity, ?> dao;

    private Context ctx;
    /**
     * Holds the tags text of the latest parse and is overwritten on each call.
     */
    String tag = null;
    SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    public Artikel(Context ctx) {
        this.ctx = ctx;

        if (dbHelper == null) {
            dbHelper = new DBHelper(ctx);
        }

        try {
            if (dao == null)
                dao = dbHelper.getDao(ArtikelEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void parseArtikel(ArtikelModel artikelModel) {
        ArtikelEntity artikelEntity = getArtikelById(artikelModel.getId());
        if (artikelEntity == null) {
            artikelEntity = new ArtikelEntity();
            artikelEntity.setId(artikelModel.getId());
        }

        // Every parse marks the article present, so one soft-deleted earlier reappears when it
        // arrives again.
        artikelEntity.setIsDeleted(false);
        artikelEntity.setTitle(StringUtil.capitalizeString(StringUtil.checkNullString(artikelModel.getTitle())));
        artikelEntity.setContent(StringUtil.capitalizeString(StringUtil.checkNullString(artikelModel.getContent())));
        // Slug and thumb pass through the same capitalizeString call as title and content.
        artikelEntity.setSlug(StringUtil.capitalizeString(StringUtil.checkNullString(artikelModel.getSlug())));
        artikelEntity.setThumb(StringUtil.capitalizeString(StringUtil.checkNullString(artikelModel.getThumb())));

        // String.valueOf turns the tags value into text; a null object gives the word null, which
        // then passes the same checks as real tags.
        tag = String.valueOf(artikelModel.getTags());
        artikelEntity.setTags(StringUtil.capitalizeString(StringUtil.checkNullString(tag)));

        upsertToDatabase(artikelEntity);
    }

    private void upsertToDatabase(ArtikelEntity artikelEntity) {
        try {
            // createOrUpdate inserts when the id is absent and updates otherwise; errors are
            // printed and swallowed.
            dao.createOrUpdate(artikelEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void saveToDatabase(ArtikelEntity artikelEntity) {
        try {
            dao.createIfNotExists(artikelEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteArtikelData(ArtikelEntity artikelEntity) {
        try {
            dao.delete(artikelEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void safeDeleteArtikel(int appointmentId) {
        // Reads the stored row by id and writes it with createOrUpdate, whereas softDelete updates
        // the entity it is given.
        ArtikelEntity appointmentEntity = getArtikelById(appointmentId);
        appointmentEntity.setIsDeleted(true);
        upsertToDatabase(appointmentEntity);
    }

    public void softDelete(ArtikelEntity appointmentEntity) {
        try {
            appointmentEntity.setIsDeleted(true);
            // update only changes an existing row, so an entity never stored is not inserted.
            dao.update(appointmentEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public ArtikelEntity getArtikelById(int id) {
        List<ArtikelEntity> artikelEntityList = new ArrayList<>();
        try {
            artikelEntityList = dao.queryBuilder().where().eq("id", id).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Returns the first match; an SQL error leaves the list empty, so it yields null like an
        // unknown id.
        if (artikelEntityList.size() > 0) {
            return artikelEntityList.get(0);
        } else {
            return null;
        }
    }

}
