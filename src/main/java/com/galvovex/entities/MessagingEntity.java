/*
 * Maps one chat message to the ORMLite table "messagingentity". Each private field is a column,
 * and the public string constants repeat those column names so queries can name columns without
 * retyping literals. The profile field is the only foreign reference; the rest are plain text
 * columns plus one boolean. The accessors only read or write their field, with no checks or
 * conversions, so a null passed in is stored as null.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "messagingentity")
public class MessagingEntity extends BaseEntity {
    /**
     * Each constant must stay equal to the columnName on its field. Renaming a column in only one
     * of the two places makes queries built from the constant miss that column.
     */
    public final static String PROFILE = "profile";
    public static final String SPEAKER_ID = "speaker_id";
    public static final String SPEAKER_TYPE = "speaker_type";
    public static final String DOCTOR_ID = "doctor_id";
    public static final String REFER_ID = "refer_id";
    public static final String CONTENT = "content";
    public static final String ATTACHMENT = "attachment";
    public static final String ATTACHMENT_TEXT = "attachment_text";
    public static final String ATTACHMENT_URL = "attachment_url";
    public static final String FULL_NAME = "full_name";
    public static final String MESSAGE_TYPE = "message_type";
    public static final String SPEAKER_AVATAR = "speaker_avatar";
    public static final String IS_SYNC = "is_sync";
    public static final String SOAP_OBJECT = "soap_object";
    public static final String DELAY_RESPONSE_ID = "delay_response_id";

    @DatabaseField(columnName = "delay_response_id")
    private String delay_response_id;

    @DatabaseField(columnName = "doctor_id")
    private String doctorId;

    @DatabaseField(columnName = "speaker_id")
    private String speakerId;

    @DatabaseField(columnName = "speaker_type")
    private String speakerType;

    @DatabaseField(columnName = "refer_id")
    private String referId;

    @DatabaseField(columnName = "content")
    private String content;

    /**
     * attachment, attachmentText and attachmentURL are independent columns, so setting one leaves
     * the other two as they were.
     */
    @DatabaseField(columnName = "attachment")
    private String attachment;

    @DatabaseField(columnName = "attachment_text")
    private String attachmentText;

    @DatabaseField(columnName = "attachment_url")
    private String attachmentURL;

    @DatabaseField(columnName = "full_name")
    private String fullName;

    @DatabaseField(columnName = "message_type")
    private String messageType;

    @DatabaseField(columnName = "speaker_avatar")
    private String speakerAvatar;

    @DatabaseField(columnName = "soap_object")
    private String soapObject;

    /**
     * foreign = true stores only the ProfileEntity's id in this column. foreignAutoRefresh = true
     * makes ORMLite run an extra query to fill in the whole profile each time a message is read,
     * so getProfile returns a loaded object rather than one holding only the id.
     */
    @DatabaseField(columnName = "profile", foreign = true, foreignAutoRefresh = true)
    private ProfileEntity profile;

    /**
     * A primitive boolean, so a new message reads false until setIsSync(true) is called.
     */
    @DatabaseField(columnName = "is_sync")
    private boolean isSync;

    public ProfileEntity getProfile() {
        return profile;
    }

    /**
     * Saving this message writes only the profile's id. Changes made to the profile object itself
     * need their own save.
     */
    public void setProfile(ProfileEntity profile) {
        this.profile = profile;
    }

    public String getDelay_response_id() {
        return delay_response_id;
    }

    public void setDelay_response_id(String delay_response_id) {
        this.delay_response_id = delay_response_id;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getSpeakerId() {
        return speakerId;
    }

    public void setSpeakerId(String speakerId) {
        this.speakerId = speakerId;
    }

    public String getSpeakerType() {
        return speakerType;
    }

    public void setSpeakerType(String speakerType) {
        this.speakerType = speakerType;
    }

    public String getReferId() {
        return referId;
    }

    public void setReferId(String referId) {
        this.referId = referId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getAttachmentText() {
        return attachmentText;
    }

    public void setAttachmentText(String attachmentText) {
        this.attachmentText = attachmentText;
    }

    public String getAttachmentURL() {
        return attachmentURL;
    }

    public void setAttachmentURL(String attachmentURL) {
        this.attachmentURL = attachmentURL;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getSpeakerAvatar() {
        return speakerAvatar;
    }

    public void setSpeakerAvatar(String speakerAvatar) {
        this.speakerAvatar = speakerAvatar;
    }

    public String getSoapObject() {
        return soapObject;
    }

    public void setSoapObject(String soapObject) {
        this.soapObject = soapObject;
    }

    /**
     * ORMLite reads and writes the isSync field directly by default, not through this getter and
     * setIsSync, so the accessor names do not affect what is stored.
     */
    public boolean isSync() {
        return isSync;
    }

    public void setIsSync(boolean isSync) {
        this.isSync = isSync;
    }
}
