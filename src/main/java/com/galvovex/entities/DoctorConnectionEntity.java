/*
 * Stores one link between a profile and a doctor in doctorConnection_entity, with three flags for
 * bookmark, appointment and consultation. It does not extend BaseEntity and declares its own
 * generated id instead.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "doctorConnection_entity")
public class DoctorConnectionEntity {

    public static final String ID = "id";
    /**
     * generatedId lets ORMLite assign the id on insert, so a new object holds 0 until it is
     * created.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    private int id;

    public static final String PROFILE = "profile";
    /**
     * Loading a connection also loads its ProfileEntity because foreignAutoRefresh is set. The
     * column keeps only the profile's id.
     */
    @DatabaseField(columnName = PROFILE, foreign = true, foreignAutoRefresh = true)
    private ProfileEntity profile;

    public static final String DOC_ID = "doc_id";
    /**
     * The doctor is referenced by a bare int and not by a foreign field, so the matching
     * DoctorEntity has to be looked up separately.
     */
    @DatabaseField(columnName = DOC_ID)
    private int doc_id;

    public static final String FLAG_BOOKMARK = "bookmark_flag";
    @DatabaseField(columnName = FLAG_BOOKMARK)
    private boolean isBookmarked;

    public static final String FLAG_APPOINTMENT = "appoinment_flag";
    /**
     * The column is appoinment_flag, spelled as in FLAG_APPOINTMENT, so queries should use the
     * constant.
     */
    @DatabaseField(columnName = FLAG_APPOINTMENT)
    private boolean isAppointed;

    public static final String FLAG_CONSULTATION = "consultation_flag";
    @DatabaseField(columnName = FLAG_CONSULTATION)
    private boolean isConsulted;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDoc_id() {
        return doc_id;
    }

    public void setDoc_id(int doc_id) {
        this.doc_id = doc_id;
    }

    public ProfileEntity getProfile() {
        return profile;
    }

    public void setProfile(ProfileEntity profile) {
        this.profile = profile;
    }

    public boolean isBookmarked() {
        return isBookmarked;
    }

    public void setIsBookmarked(boolean isBookmarked) {
        this.isBookmarked = isBookmarked;
    }

    public boolean isAppointed() {
        return isAppointed;
    }

    public void setIsAppointed(boolean isAppointed) {
        this.isAppointed = isAppointed;
    }

    public boolean isConsulted() {
        return isConsulted;
    }

    public void setIsConsulted(boolean isConsulted) {
        this.isConsulted = isConsulted;
    }
}
