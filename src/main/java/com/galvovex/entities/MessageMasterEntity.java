/*
 * Maps one row of the message_master table through ORMLite. A row ties a profile id to a doctor
 * id, with an unread flag, the last message as a string and an int partner type. Every field
 * except lastMessage is a primitive, so unset ids and partnerType read as 0 and unread reads as
 * false.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "message_master")
public class MessageMasterEntity extends BaseEntity {


    /**
     * These constants let queries filter on profile and doctor. Nothing here declares the pair
     * unique, so such a query can return more than one row.
     */
    public static final String PROFILE_ID = "profile_id";
    public static final String DOCTOR_ID = "doctor_id";
    public static final String UNREAD = "unread";
    public static final String LAST_MESSAGE = "last_message";
    public static final String PARTNER_TYPE = "partner_type";


    @DatabaseField(columnName = PROFILE_ID)
    private int profileID;
    @DatabaseField(columnName = DOCTOR_ID)
    private int doctorID;
    @DatabaseField(columnName = UNREAD)
    private boolean unread;
    /**
     * The last message is kept as plain text, separate from the message table, so callers must
     * update it when they add a message.
     */
    @DatabaseField(columnName = LAST_MESSAGE)
    private String lastMessage;
    /**
     * partnerType is a bare int with no constants here, so which numbers mean what is decided by
     * the code that sets it.
     */
    @DatabaseField(columnName = PARTNER_TYPE)
    private int partnerType;


    public int getProfileID() {
        return profileID;
    }

    public void setProfileID(int profileID) {
        this.profileID = profileID;
    }

    public int getDoctorID() {
        return doctorID;
    }

    public void setDoctorID(int doctorID) {
        this.doctorID = doctorID;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getPartnerType() {
        return partnerType;
    }

    public void setPartnerType(int partnerType) {
        this.partnerType = partnerType;
    }
}
