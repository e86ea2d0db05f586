/*
 * Maps the allergy table: one row per allergy, each tied to a profile by a plain int id, with the
 * category, name and reaction as strings. No foreign reference is declared, so no ProfileEntity is
 * loaded; filter on PROFILE_ID to get a profile's allergies.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Allergy of a profile. The column names are the camelCase field names.
 */
@DatabaseTable(tableName = "allergy")
public class AllergyEntity extends BaseEntity {

    public static final String PROFILE_ID = "profileId";
    /**
     * An int, so a row saved without a profile stores 0.
     */
    @DatabaseField(columnName = PROFILE_ID)
    private int profileId;

    public static final String CATEGORY_NAME = "categoryName";
    @DatabaseField(columnName = CATEGORY_NAME)
    private String categoryName;

    public static final String NAME = "name";
    @DatabaseField(columnName = NAME)
    private String name;

    public static final String REACTION = "reaction";
    @DatabaseField(columnName = REACTION)
    private String reaction;

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReaction() {
        return reaction;
    }

    public void setReaction(String reaction) {
        this.reaction = reaction;
    }
}
