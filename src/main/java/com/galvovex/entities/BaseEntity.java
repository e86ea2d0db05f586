/*
 * Abstract base of the entity tables, adding four columns to each subclass's table. The id is the
 * primary key and is not generated by the database, so createOrUpdate replaces the row that has
 * the same id. Dates and the deleted flag are stored as given.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

/**
 * Columns shared by the entity tables. The id is the server id and is set before each save.
 */
public abstract class BaseEntity implements Serializable {

    public static final String ID = "id";
    /**
     * With id = true and no generation, an unset id is 0, so every entity saved without an id
     * targets the same row.
     */
    @DatabaseField(columnName = ID, id = true)
    private int id;

    public static final String CREATED_DATE = "created_date";
    @DatabaseField(columnName = CREATED_DATE)
    private Date createdDate;

    public static final String UPDATED_DATE = "updated_date";
    @DatabaseField(columnName = UPDATED_DATE)
    private Date updateDate;

    public static final String IS_DELETED = "is_deleted";
    /**
     * ORMLite reads the field itself by default, so the setter's different name does not affect
     * storage.
     */
    @DatabaseField(columnName = IS_DELETED)
    private boolean isDeleted;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean deleted) {
        isDeleted = deleted;
    }
}
