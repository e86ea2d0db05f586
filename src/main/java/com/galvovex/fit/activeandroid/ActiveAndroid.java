/*
 * Holds one process-wide SQLiteOpenHelper for the band database and gives its writable database to
 * models and queries. On the first open, onCreate builds each class's table and indexes in MODELS
 * from its annotations through TableInfo. initialize must run first, because getDatabase and the
 * transaction methods dereference the helper without a null check. Calling initialize again closes
 * the old helper and opens a new one. The transaction methods forward to one database, so begin,
 * setTransactionSuccessful and end must be called in that order on one thread.
 */
package com.galvovex.fit.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvovex.fit.database.AlertNotification;
import com.galvovex.fit.database.GeoAlarm;
import com.galvovex.fit.database.HeartRateEntry;
import com.galvovex.fit.database.MiBandActivityData;
import com.galvovex.fit.database.SessionEntry;
import com.galvovex.fit.database.StartAppEntry;

/**
 * Opens the band's own database, apart from the app's ORMLite one. Must be initialized in every
 * process before a model is saved or queried.
 */
public final class ActiveAndroid {
    private static final String DATABASE_NAME = "fit.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Every table that onCreate makes comes from this list, so a model left out gets no table in a
     * new database.
     */
    private static final Class<?>[] MODELS = {
            SessionEntry.class, HeartRateEntry.class, MiBandActivityData.class,
            AlertNotification.class, StartAppEntry.class, GeoAlarm.class
    };

    private static SQLiteOpenHelper helper;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        if (helper != null) {
            helper.close();
        }
        // The application context is kept so the long-lived static helper does not hold on to an
        // activity or service that passed itself in.
        helper = new OpenHelper(context.getApplicationContext());
    }

    public static SQLiteDatabase getDatabase() {
        // getWritableDatabase opens or creates the file on the first call, running onConfigure and
        // then onCreate; later calls return the same open database.
        return helper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            // ON DELETE CASCADE of heart rate entries needs foreign keys on for each connection.
            db.setForeignKeyConstraintsEnabled(true);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onCreate(SQLiteDatabase db) {
            for (Class<?> model : MODELS) {
                // MODELS is typed Class<?>, hence the unchecked cast; getSchema returns the CREATE
                // TABLE statement first and the CREATE INDEX statements after it, so the table
                // exists before its indexes.
                for (String sql : TableInfo.of((Class<? extends Model>) model).getSchema()) {
                    db.execSQL(sql);
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
