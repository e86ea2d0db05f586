/*
 * Wraps an ORMLite DAO for LanguageEntity rows. The DBHelper is static, so it is created once from
 * the first Context passed, while each instance fetches its own DAO. parseLanguage copies the id
 * and name into an entity and saves it with createOrUpdate, which replaces any row with the same
 * id. SQL errors are printed, not thrown, so getAllLanguage returns an empty list on failure.
 */
package com.galvovex.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.LanguageEntity;
import com.galvovex.model.Language;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores the language the app runs in.
 */
public class DBLanguage {
    protected Dao<LanguageEntity, ?> dao;
    /**
     * Kept for the life of the process; later constructors reuse it whatever Context they pass.
     */
    private static DBHelper dbHelper;

    public DBLanguage(Context ctx) {
        if (dbHelper == null) {
            dbHelper = new DBHelper(ctx);
        }
        try {
            if (dao == null)
                dao = dbHelper.getDao(LanguageEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void parseLanguage(Language language) {
        LanguageEntity item = new LanguageEntity();
        item.setId(language.getId());
        item.setLanguage(language.getLanguage());
        try {
            // The id is the key, so saving the same language id twice leaves one row.
            dao.createOrUpdate(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<LanguageEntity> getAllLanguage() {
        List<LanguageEntity> list = new ArrayList<>();
        try {
            list = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
}
