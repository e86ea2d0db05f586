/*
 * Maps a row of the category_question table through ORMLite. Each row holds one section label in
 * two string columns, section_en and section_ind, and either may be null when its column is empty.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "category_question")
public class MedicalCategoryEntity extends BaseEntity implements Serializable{

    /**
     * Queries should use these constants so they stay in step with the column names the
     * annotations below declare.
     */
    public static final String SECTION_EN = "section_en";
    public static final String SECTION_IND = "section_ind";

    @DatabaseField(columnName = SECTION_EN)
    private String section_en;

    @DatabaseField(columnName = SECTION_IND)
    private String section_ind;

    public String getSection_en() {
        return section_en;
    }

    public void setSection_en(String section_en) {
        this.section_en = section_en;
    }

    public String getSection_ind() {
        return section_ind;
    }

    public void setSection_ind(String section_ind) {
        this.section_ind = section_ind;
    }
}
