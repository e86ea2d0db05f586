/*
 * Collects a where clause, order and limit for one model's table, then runs them as a single
 * SQLiteDatabase.query and turns each row into a model through TableInfo.load.
 */
package com.galvovex.fit.activeandroid.query;

import android.database.Cursor;

import com.galvovex.fit.activeandroid.ActiveAndroid;
import com.galvovex.fit.activeandroid.Model;
import com.galvovex.fit.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A query on one model's table. The where clause's values are bound as strings, which SQLite
 * compares to numeric columns by their affinity.
 */
public final class From {
    private final Class<? extends Model> type;
    private String where;
    private String[] arguments;
    private String orderBy;
    private String limit;

    From(Class<? extends Model> type) {
        this.type = type;
    }

    /**
     * Each call replaces the earlier clause and arguments instead of combining them.
     * String.valueOf turns a null argument into the text "null", and where("Id = ?", 5L) binds
     * "5".
     */
    public From where(String clause, Object... args) {
        where = clause;
        arguments = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            arguments[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = String.valueOf(limit);
        return this;
    }

    public <T extends Model> List<T> execute() {
        TableInfo info = TableInfo.of(type);
        List<T> models = new ArrayList<>();
        Cursor cursor = ActiveAndroid.getDatabase()
                .query(info.getTableName(), null, where, arguments, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                models.add(info.<T>load(cursor));
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    public <T extends Model> T executeSingle() {
        // limit(1) changes this From, so executing it again later still returns at most one row.
        limit(1);
        List<T> models = execute();
        return models.isEmpty() ? null : models.get(0);
    }
}
