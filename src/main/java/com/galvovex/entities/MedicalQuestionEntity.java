/*
 * Maps one row of the question table through ORMLite. Each row has a section id, an is_general
 * flag, and title and question text in two columns each (_en and _ind). Its section_id column
 * shares its name with the one in MedicalHistoryEntity.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "question")
public class MedicalQuestionEntity extends BaseEntity implements Serializable {

    public static final String SECTION_ID = "section_id";
    public static final String IS_GENERAL = "is_general";
    public static final String TITLE_EN = "title_en";
    public static final String TITLE_IND = "title_ind";
    public static final String QUESTION_EN = "question_en";
    public static final String QUESTION_IND = "question_ind";

    /**
     * Boxed Boolean, so getGeneral can return null. Its accessors are getGeneral and setGeneral,
     * so reflection-based code sees a property named "general", not "isGeneral".
     */
    @DatabaseField(columnName = IS_GENERAL)
    private Boolean isGeneral;
    /**
     * sectionID is a primitive int here but a boxed Integer in MedicalHistoryEntity, so an unset
     * value reads as 0 here rather than null.
     */
    @DatabaseField(columnName = SECTION_ID)
    private int sectionID;
    @DatabaseField(columnName = TITLE_EN)
    private String title_en;
    @DatabaseField(columnName = TITLE_IND)
    private String title_ind;
    @DatabaseField(columnName = QUESTION_EN)
    private String question_en;
    @DatabaseField(columnName = QUESTION_IND)
    private String question_ind;

    public Boolean getGeneral() {
        return isGeneral;
    }

    public void setGeneral(Boolean general) {
        isGeneral = general;
    }

    public int getSectionID() {
        return sectionID;
    }

    public void setSectionID(int sectionID) {
        this.sectionID = sectionID;
    }

    public String getTitle_en() {
        return title_en;
    }

    public void setTitle_en(String title_en) {
        this.title_en = title_en;
    }

    public String getTitle_ind() {
        return title_ind;
    }

    public void setTitle_ind(String title_ind) {
        this.title_ind = title_ind;
    }

    public String getQuestion_en() {
        return question_en;
    }

    public void setQuestion_en(String question_en) {
        this.question_en = question_en;
    }

    public String getQuestion_ind() {
        return question_ind;
    }

    public void setQuestion_ind(String question_ind) {
        this.question_ind = question_ind;
    }
}
