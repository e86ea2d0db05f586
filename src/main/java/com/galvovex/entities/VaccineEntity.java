/*
 * Maps one vaccination record to the ORMLite table "vaccineentity". Each record holds the vaccine
 * and category names, their translations, the date taken, the doctor and the owning profile's id.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "vaccineentity")
public class VaccineEntity extends BaseEntity {
    public final static String NAME = "name";
    public final static String CATEGORY_NAME = "category_name";
    public final static String DATE_TAKEN = "date_taken";
    public static final String NAME_TRANSLATION = "name_translation";
    public static final String CATEGORY_TRANSLATION = "category_translation";
    public static final String PROFILE_ID = "profile_id";
    public static final String DOCTOR = "doctor";

    /**
     * Unlike MessagingEntity's profile field, this is a plain int column. Reading a vaccine never
     * loads the ProfileEntity, so any profile lookup must use this id separately; an unset value
     * is 0.
     */
    @DatabaseField(columnName = "profile_id")
    private int profileId;

    /**
     * The translated names sit in their own columns beside name and categoryName. The getters
     * return them as stored, with no fallback to the untranslated value when they are null.
     */
    @DatabaseField(columnName = "name_translation")
    private String nameTrans;

    @DatabaseField(columnName = "category_translation")
    private String categoryTrans;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "category_name")
    private String categoryName;

    /**
     * ORMLite persists java.util.Date with its default date type, and a null date stays null.
     */
    @DatabaseField(columnName = "date_taken")
    private Date dateTaken;

    @DatabaseField(columnName = "doctor")
    private String doctor;

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public Date getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(Date dateTaken) {
        this.dateTaken = dateTaken;
    }

    public String getNameTrans() {
        return nameTrans;
    }

    public void setNameTrans(String nameTrans) {
        this.nameTrans = nameTrans;
    }

    public String getCategoryTrans() {
        return categoryTrans;
    }

    public void setCategoryTrans(String categoryTrans) {
        this.categoryTrans = categoryTrans;
    }

    public String getDoctor() {
        return doctor;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

}
