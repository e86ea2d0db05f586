package com.galvovex.fit.activeandroid;

import android.database.sqlite.SQLiteDatabase;

import com.galvovex.fit.activeandroid.query.Select;

import java.util.List;

/**
 * A row of the table named by the subclass's {@link com.galvovex.fit.activeandroid.annotation.Table};
 * its {@link com.galvovex.fit.activeandroid.annotation.Column} fields are the columns.
 */
public abstract class Model {

    Long id;

    public Long getId() {
        return id;
    }

    /**
     * Inserts the row the first time and sets the id; updates it afterwards.
     */
    public Long save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (id == null) {
            id = db.insert(info.getTableName(), null, info.toValues(this));
        } else {
            db.update(info.getTableName(), info.toValues(this), TableInfo.ID + " = ?", new String[]{id.toString()});
        }
        return id;
    }

    public void delete() {
        ActiveAndroid.getDatabase().delete(TableInfo.of(getClass()).getTableName(), TableInfo.ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * The rows of {@code type} whose column {@code foreignKey} holds this row's id.
     */
    protected <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(foreignKey + " = ?", getId()).execute();
    }
}
