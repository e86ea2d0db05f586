/*
 * Maps one row of the drugs table through ORMLite: a name and two side-effect texts kept in the
 * separate columns side_effect_en and side_effect_id, with only plain getters and setters.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "drugs")
public class DrugEntity extends BaseEntity {

    public static final String NAME = "name";
    @DatabaseField(columnName = NAME)
    private String name;

    public static final String SIDE_EFFECT_EN = "side_effect_en";
    @DatabaseField(columnName = SIDE_EFFECT_EN)
    private String sideEffectEn;

    public static final String SIDE_EFFECT_ID = "side_effect_id";
    /**
     * The field sideEffectID holds text in the column side_effect_id. It is a String and not a
     * numeric key.
     */
    @DatabaseField(columnName = SIDE_EFFECT_ID)
    private String sideEffectID;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSideEffectEn() {
        return sideEffectEn;
    }

    public void setSideEffectEn(String sideEffectEn) {
        this.sideEffectEn = sideEffectEn;
    }

    public String getSideEffectID() {
        return sideEffectID;
    }

    public void setSideEffectID(String sideEffectID) {
        this.sideEffectID = sideEffectID;
    }
}
