/*
 * Maps one timeline row through ORMLite. Each row pairs a table name with an id so it can refer to
 * a row in any other table, and it also holds display values and two dates. The class declares its
 * own id and createdDate fields, and nothing here fills createdDate, so callers have to set it
 * themselves. Each column name is a public constant used by the annotations and by query code.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Timeline row pointing at a row of another table (table_name, table_id). Does not extend
 * BaseEntity: the id is generated on insert, so new rows need no id.
 */
@DatabaseTable(tableName = "timeline")
public class TimeLineEntity {

    public static final String ID = "id";
    /**
     * ORMLite assigns this on create and writes it back into the field. It is 0 on a new object
     * and holds the new id after the insert, so setId is needed only for rows built by hand.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    private int id;

    public static final String PROFILE_ID = "profile_id";
    /**
     * The field is named profId, but the column is profile_id, the same column name the event and
     * reminder tables use.
     */
    @DatabaseField(columnName = PROFILE_ID)
    private int profId;

    public static final String TABLE_ID = "table_id";
    /**
     * f_ID and table together locate the target row. For example, table name "surgery" with
     * table_id 7 would point at row 7 of the surgery table. Nothing here checks that such a row
     * exists.
     */
    @DatabaseField(columnName = TABLE_ID)
    private int f_ID;

    public static final String TABLE_NAME = "table_name";
    @DatabaseField(columnName = TABLE_NAME)
    private String table;

    public static final String TYPE = "type";
    @DatabaseField(columnName = TYPE)
    private String type;

    public static final String SUB_TYPE = "sub_type";
    @DatabaseField(columnName = SUB_TYPE)
    private String subType;

    public static final String SUB_TYPE_TRANS = "sub_type_trans";
    /**
     * Kept beside subType as separate text; the two are set independently.
     */
    @DatabaseField(columnName = SUB_TYPE_TRANS)
    private String subTypeTrans;

    public static final String TAGS = "tags";
    @DatabaseField(columnName = TAGS)
    private String tags;

    public static final String VALUE = "value";
    @DatabaseField(columnName = VALUE)
    private String value;

    public static final String DATE = "date";
    @DatabaseField(columnName = DATE)
    private Date date;

    public static final String CREATED_DATE = "created_date";
    /**
     * Stays null unless setCreatedDate is called.
     */
    @DatabaseField(columnName = CREATED_DATE)
    private Date createdDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProfId() {
        return profId;
    }

    public void setProfId(int profId) {
        this.profId = profId;
    }

    public int getF_ID() {
        return f_ID;
    }

    public void setF_ID(int f_ID) {
        this.f_ID = f_ID;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getSubTypeTrans() {
        return subTypeTrans;
    }

    public void setSubTypeTrans(String subTypeTrans) {
        this.subTypeTrans = subTypeTrans;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }
}
