/*
 * Mutable timeline item for a profile: a Date, a type, a subtype and subTypeTrans, a value, a
 * table name, an f_ID and a tag. Every field is filled through setters and nothing is derived or
 * checked here, so each caller fills what it needs.
 */
package com.galvovex.model;

import java.util.Date;

public class TimelineChildModel {
    private int id;
    private int profId;
    /**
     * The Date is stored and returned by reference, so changing it after setDate or getDate alters
     * this item; copy it if it must stay fixed.
     */
    private Date date;
    private String type;
    private String subType;
    private String subTypeTrans;
    private String value;
    private String table;
    /**
     * A plain int that reads 0 until set.
     */
    private int f_ID;
    private String tag;

    public void setId(int id) {
        this.id = id;
    }

    public int getProfId() {
        return profId;
    }

    public void setProfId(int profId) {
        this.profId = profId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public int getF_ID() {
        return f_ID;
    }

    public void setF_ID(int f_ID) {
        this.f_ID = f_ID;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
