/*
 * Records one row of the history table through ORMLite. It links a profile id to a section id and
 * a question id, with an int status, free-text notes and two copies of the question text.
 * profileId and status are primitive ints, so they read as 0 when unset and cannot hold null.
 * sectionID and questionID are boxed Integers and stay null until set, so callers must check them
 * before unboxing.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "history")
public class MedicalHistoryEntity extends BaseEntity implements Serializable {

    public static final String STATUS = "status";
    public static final String NOTES = "notes";
    public static final String QUESTION_EN = "question_en";
    /**
     * The column is question_in here, while MedicalQuestionEntity names its column question_ind.
     * Code that copies text between the two classes must map these names by hand.
     */
    public static final String QUESTION_IN = "question_in";

    public static final String PROFILE_ID = "profile_id";
    public static final String SECTION_ID = "section_id";
    public static final String QUESTION_ID = "question_id";
    @DatabaseField(columnName = PROFILE_ID)
    private int profileId;

    /**
     * Boxed Integer: null is distinct from 0. Compare with equals or after unboxing, because ==
     * between two Integers compares references outside the small cached range.
     */
    @DatabaseField(columnName = SECTION_ID)
    private Integer sectionID;
    @DatabaseField(columnName = QUESTION_ID)
    private Integer questionID;
    /**
     * Status is a bare int with no constants defined here, so which numbers are valid is decided
     * by the callers that set it.
     */
    @DatabaseField(columnName = STATUS)
    private int status;
    @DatabaseField(columnName = NOTES)
    private String notes;

    @DatabaseField(columnName = QUESTION_EN)
    private String question_en;

    @DatabaseField(columnName = QUESTION_IN)
    private String question_in;

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public Integer getSectionID() {
        return sectionID;
    }

    public void setSectionID(Integer sectionID) {
        this.sectionID = sectionID;
    }

    public Integer getQuestionID() {
        return questionID;
    }

    public void setQuestionID(Integer questionID) {
        this.questionID = questionID;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getQuestion_en() {
        return question_en;
    }

    public void setQuestion_en(String question_en) {
        this.question_en = question_en;
    }

    public String getQuestion_in() {
        return question_in;
    }

    public void setQuestion_in(String question_in) {
        this.question_in = question_in;
    }
}
