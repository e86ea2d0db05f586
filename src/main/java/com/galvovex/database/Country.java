/*
 * Gives read access to a local ORMLite table of countries, with hard delete and soft delete of
 * single rows. All queries go through a DAO obtained in the constructor from a DBHelper held in a
 * static field shared by every instance. SQL errors are printed rather than thrown.
 */
package com.galvovex.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.CountryEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Country {
    protected Dao<CountryEntity, ?> dao;
    private static DBHelper dbHelper;
    private Context ctx;

    public Country(Context ctx) {
        this.ctx = ctx;
        if (dbHelper == null) {
            dbHelper = new DBHelper(ctx);
        }
        try {
            if (dao == null)
                dao = dbHelper.getDao(CountryEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void upsertToDatabase(CountryEntity item) {
        try {
            dao.createOrUpdate(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void saveToDatabase(CountryEntity item) {
        try {
            dao.createIfNotExists(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteCountrytData(CountryEntity item) {
        try {
            dao.delete(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the deleted flag and saves the row. getAllCountry still returns flagged rows, since it
     * applies no filter.
     */
    public void softDelete(CountryEntity item) {
        try {
            item.setIsDeleted(true);
            dao.update(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns all rows in no set order; an empty list means either no countries or a failed query.
     */
    public List<CountryEntity> getAllCountry() {
        List<CountryEntity> list = new ArrayList<CountryEntity>();
        try {
            list = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Matches the argument against the id column, whatever its name. Returns the first row found,
     * or null.
     */
    public CountryEntity getCountrytById(int city) {
        List<CountryEntity> list = new ArrayList<CountryEntity>();
        try {
            list = dao.queryBuilder().where().eq("id", city).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }
}
