/*
 * Maps the emergency_contact table: a name, mobile and relation stored as strings, tied to a
 * profile through a foreign reference. The column keeps the profile's id, and each query loads the
 * whole ProfileEntity into the field, which costs one extra lookup per row.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Emergency contact of a profile. The profileId property holds the ProfileEntity itself.
 */
@DatabaseTable(tableName = "emergency_contact")
public class EmergencyContactEntity extends BaseEntity {

    public static final String PROFILE = "profile";
    /**
     * Saving writes only the profile's id, so the ProfileEntity must already have its id set; the
     * profile row itself is not created here.
     */
    @DatabaseField(columnName = PROFILE, foreign = true, foreignAutoRefresh = true)
    private ProfileEntity profileId;

    public static final String FIRST_NAME = "first_name";
    @DatabaseField(columnName = FIRST_NAME)
    private String firstName;

    public static final String LAST_NAME = "last_name";
    @DatabaseField(columnName = LAST_NAME)
    private String lastName;

    public static final String MOBILE = "mobile";
    @DatabaseField(columnName = MOBILE)
    private String mobile;

    public static final String RELATION = "relation";
    /**
     * Stored exactly as given; nothing in this class limits the values.
     */
    @DatabaseField(columnName = RELATION)
    private String relation;

    public ProfileEntity getProfileId() {
        return profileId;
    }

    public void setProfileId(ProfileEntity profileId) {
        this.profileId = profileId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }
}
