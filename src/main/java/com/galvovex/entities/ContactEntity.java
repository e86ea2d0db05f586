/*
 * Maps the contact table: an email and mobile string tied to a profile through a foreign
 * reference. The column holds the profile's id, and on each query ORMLite loads the whole
 * ProfileEntity into the field.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Contact address and phone of a profile.
 */
@DatabaseTable(tableName = "contact")
public class ContactEntity extends BaseEntity {

    public static final String PROFILE = "profile";
    /**
     * Saving stores only the profile's id, not the profile row itself, so the profile must already
     * have its id.
     */
    @DatabaseField(columnName = PROFILE, foreign = true, foreignAutoRefresh = true)
    private ProfileEntity profile;

    public static final String EMAIL = "email";
    @DatabaseField(columnName = EMAIL)
    private String email;

    public static final String MOBILE = "mobile";
    @DatabaseField(columnName = MOBILE)
    private String mobile;

    public ProfileEntity getProfile() {
        return profile;
    }

    public void setProfile(ProfileEntity profile) {
        this.profile = profile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
