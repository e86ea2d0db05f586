/*
 * Maps the clinic table: a clinic row tied to a profile by a plain int id, with its name, contact,
 * specialty and address as strings. The name is kept three ways, first, last and full, and nothing
 * here derives fullName from the other two, so each must be set. Column names are given
 * explicitly, so the mixed Java field names have no effect on the schema.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Clinic connected to a profile.
 */
@DatabaseTable(tableName = "clinic")
public class ClinicEntity extends BaseEntity {

    public static final String PROFILE_ID = "profile_id";
    /**
     * A plain int, not a foreign key; rows saved without it store 0.
     */
    @DatabaseField(columnName = PROFILE_ID)
    private int profileId;

    public static final String STATUS_CONNECT = "status_connect";
    /**
     * The field and its accessors use an underscore name, while the column name comes from the
     * constant.
     */
    @DatabaseField(columnName = STATUS_CONNECT)
    private String status_connect;

    public static final String FIRST_NAME = "first_name";
    @DatabaseField(columnName = FIRST_NAME)
    private String firstName;

    public static final String LAST_NAME = "last_name";
    @DatabaseField(columnName = LAST_NAME)
    private String lastName;

    public static final String FULL_NAME = "full_name";
    /**
     * Stored independently of firstName and lastName; changing either does not update it.
     */
    @DatabaseField(columnName = FULL_NAME)
    private String fullName;

    public static final String AVATAR_URL = "avatar_url";
    /**
     * Only the address of the image is stored, not the image.
     */
    @DatabaseField(columnName = AVATAR_URL)
    private String avatarUrl;

    public static final String SPECIALIST = "specialist";
    @DatabaseField(columnName = SPECIALIST)
    private String specialist;

    public static final String CITY = "city";
    @DatabaseField(columnName = CITY)
    private String city;

    public static final String EMAIL = "email";
    @DatabaseField(columnName = EMAIL)
    private String email;

    public static final String HOME_ADDRESS = "home_address";
    @DatabaseField(columnName = HOME_ADDRESS)
    private String homeAddress;

    public static final String WORK_ADDRESS = "work_address";
    /**
     * Named with an underscore, unlike homeAddress, which changes the accessor names but not the
     * column.
     */
    @DatabaseField(columnName = WORK_ADDRESS)
    private String work_address;

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public String getStatus_connect() {
        return status_connect;
    }

    public void setStatus_connect(String status_connect) {
        this.status_connect = status_connect;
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

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getSpecialist() {
        return specialist;
    }

    public void setSpecialist(String specialist) {
        this.specialist = specialist;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public String getWork_address() {
        return work_address;
    }

    public void setWork_address(String work_address) {
        this.work_address = work_address;
    }
}
