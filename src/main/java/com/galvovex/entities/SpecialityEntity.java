/*
 * Maps a speciality to the speciality table through ORMLite, keeping its name and transName as two
 * text columns, each named by a public constant.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Doctor speciality. transName is the translated name.
 */
@DatabaseTable(tableName = "speciality")
public class SpecialityEntity extends BaseEntity {

    public static final String NAME = "name";
    @DatabaseField(columnName = NAME)
    private String name;

    public static final String TRANS_NAME = "trans_name";
    /**
     * Set apart from name, and nothing here keeps the two in step.
     */
    @DatabaseField(columnName = TRANS_NAME)
    private String transName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTransName() {
        return transName;
    }

    public void setTransName(String transName) {
        this.transName = transName;
    }
}
