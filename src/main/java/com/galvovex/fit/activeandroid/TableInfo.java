/*
 * Reads a Model subclass's Table name and Column fields by reflection once and caches the result
 * per class. getSchema turns the columns into CREATE TABLE and CREATE INDEX statements, toValues
 * turns a model's fields into ContentValues for insert or update, and load turns a cursor row back
 * into a model. The columns are collected from the subclass first and then each superclass up to
 * Model. A column whose field is another Model stores that row's id, and load fetches that row
 * again with its own query.
 */
package com.galvovex.fit.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.galvovex.fit.activeandroid.annotation.Column;
import com.galvovex.fit.activeandroid.annotation.Table;
import com.galvovex.fit.activeandroid.query.Select;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A model class's table name and columns, read once from its annotations.
 */
public final class TableInfo {
    public static final String ID = "Id";

    /**
     * Two threads that miss the cache at once each build an info, and the later put replaces the
     * earlier one; both are built from the same annotations.
     */
    private static final Map<Class<?>, TableInfo> INFOS = new ConcurrentHashMap<>();

    private final Class<? extends Model> type;
    private final String tableName;
    /**
     * Insertion order is kept, so CREATE TABLE and toValues list the columns in the order the
     * fields were found. A column name reused in a superclass replaces the subclass's field but
     * keeps its position.
     */
    private final Map<String, Field> columns = new LinkedHashMap<>();

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        // A class without a Table annotation fails here with a NullPointerException.
        this.tableName = type.getAnnotation(Table.class).name();
        // The walk stops at Model, so Model's own id field never becomes a column; getSchema adds
        // the Id column itself.
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    // This lets toValues and load read and write private fields.
                    field.setAccessible(true);
                    columns.put(column.name(), field);
                }
            }
        }
    }

    public static TableInfo of(Class<? extends Model> type) {
        TableInfo info = INFOS.get(type);
        if (info == null) {
            info = new TableInfo(type);
            INFOS.put(type, info);
        }
        return info;
    }

    public String getTableName() {
        return tableName;
    }

    List<String> getSchema() {
        List<String> sql = new ArrayList<>();
        // For example, a field named "parent" holding a model with onDelete CASCADE adds ", parent
        // INTEGER REFERENCES <its table>(Id) ON DELETE CASCADE" to the column list.
        StringBuilder table = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName
                + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> entry : columns.entrySet()) {
            Field field = entry.getValue();
            Column column = field.getAnnotation(Column.class);
            table.append(", ").append(entry.getKey()).append(' ').append(sqlType(field.getType()));
            if (Model.class.isAssignableFrom(field.getType())) {
                @SuppressWarnings("unchecked")
                Class<? extends Model> parent = (Class<? extends Model>) field.getType();
                // replace turns SET_NULL into "SET NULL" and NO_ACTION into "NO ACTION", which are
                // the SQL keywords.
                table.append(" REFERENCES ").append(of(parent).getTableName()).append('(').append(ID).append(')')
                        .append(" ON DELETE ").append(column.onDelete().name().replace('_', ' '));
            }
            if (column.index()) {
                sql.add("CREATE INDEX IF NOT EXISTS index_" + tableName + "_" + entry.getKey()
                        + " ON " + tableName + "(" + entry.getKey() + ")");
            }
        }
        // The CREATE TABLE statement is put at index 0 after the loop because the index statements
        // were added during the loop, and they need the table to exist.
        sql.add(0, table.append(')').toString());
        return sql;
    }

    /**
     * int, long, boolean and model-reference fields fall through to INTEGER, along with any other
     * type not listed.
     */
    private static String sqlType(Class<?> type) {
        if (type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return "INTEGER";
    }

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> entry : columns.entrySet()) {
                String name = entry.getKey();
                Object value = entry.getValue().get(model);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Model) {
                    values.put(name, ((Model) value).getId());
                } else if (value instanceof Boolean) {
                    // Booleans are stored as 1 or 0, and load reads them back as getInt != 0.
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Integer) {
                    values.put(name, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(name, (Long) value);
                } else if (value instanceof Double) {
                    values.put(name, (Double) value);
                } else if (value instanceof byte[]) {
                    values.put(name, (byte[]) value);
                } else {
                    // Any other type is written as its toString text.
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /**
     * Builds a model from the cursor's current row. A model that has no no-arg constructor is
     * built through its shortest constructor with zero, false and null arguments; every column
     * field is then overwritten from the row.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> T load(Cursor cursor) {
        try {
            T model = (T) newInstance();
            model.id = cursor.getLong(cursor.getColumnIndex(ID));
            for (Map.Entry<String, Field> entry : columns.entrySet()) {
                Field field = entry.getValue();
                Class<?> type = field.getType();
                int index = cursor.getColumnIndex(entry.getKey());
                // A NULL cannot be set into a primitive field, so such a field keeps the value
                // that newInstance's constructor gave it.
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) {
                        field.set(model, null);
                    }
                } else if (type == int.class || type == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(model, cursor.getDouble(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(model, cursor.getInt(index) != 0);
                } else if (type == byte[].class) {
                    field.set(model, cursor.getBlob(index));
                } else if (Model.class.isAssignableFrom(type)) {
                    // Each model-typed column runs one more query by id, so loading n rows makes n
                    // extra queries per such column; a referenced row that no longer exists loads
                    // as null.
                    field.set(model, new Select().from((Class<? extends Model>) type)
                            .where(ID + " = ?", cursor.getLong(index)).executeSingle());
                } else {
                    field.set(model, cursor.getString(index));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Picks the declared constructor with the fewest parameters, the first found among ties,
     * because the loop only replaces it on a strictly shorter list. Reference parameters stay
     * null. For example, a constructor (long, int, String) is called with (byte 0, byte 0, null),
     * giving 0L, 0 and null.
     */
    private Model newInstance() throws ReflectiveOperationException {
        Constructor<?> shortest = null;
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (shortest == null || constructor.getParameterTypes().length < shortest.getParameterTypes().length) {
                shortest = constructor;
            }
        }
        Class<?>[] parameters = shortest.getParameterTypes();
        Object[] arguments = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            if (parameters[i] == boolean.class) {
                arguments[i] = false;
            } else if (parameters[i] == char.class) {
                arguments[i] = '\0';
            } else if (parameters[i].isPrimitive()) {
                // A byte widens to every other numeric parameter type.
                arguments[i] = (byte) 0;
            }
        }
        // This allows private constructors to be used as well.
        shortest.setAccessible(true);
        return (Model) shortest.newInstance(arguments);
    }
}
