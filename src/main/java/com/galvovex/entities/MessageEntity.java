/*
 * Holds one chat message as an ORMLite row of the message table. A row carries speaker id, type
 * and avatar, refer and delay ids, content, an attachment and its text, a full name, a message
 * type, a PDF URL, a stored object string and a referred doctor. The referred doctor lives in one
 * column as a Gson JSON string. setReferredDoctor(DoctorsListResponse) writes it and
 * getReferredDoctorObject parses it back, so both depend on DoctorsListResponse keeping its shape.
 * speciality, isSelected, inSelectMode, isHeaderVisible and previousDate have no @DatabaseField,
 * so they exist only in memory and are at their defaults on freshly loaded rows.
 */
package com.galvovex.entities;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.galvovex.model.Response.DoctorsListResponse;
import com.galvovex.model.Response.MessageResponse;

import java.util.Date;

@DatabaseTable(tableName = "message")
public class MessageEntity extends BaseEntity {

    public static final String SPEAKER_ID = "speaker_id";
    public static final String SPEAKER_TYPE = "speaker_type";
    public static final String SPEAKER_AVATAR = "speaker_avatar";
    public static final String REFER_ID = "refer_id";
    public static final String DELAY_RESPONSE_ID = "delay_id";
    public static final String CONTENT = "content";
    public static final String ATTACHMENT = "attachment";
    public static final String ATTACHMENT_TEXT = "attachment_text";
    public static final String FULL_NAME = "full_name";
    public static final String MESSAGE_TYPE = "message_type";
    /**
     * These two constants are values for the speaker_type column, not column names like the other
     * constants.
     */
    public static final String SPEAKER_TYPE_DOCTOR = "Doctor";
    public static final String SPEAKER_TYPE_PROFILE = "Profile";
    public static final String PDF_URL = "pdf_url";
    /**
     * Field soapObj is stored under column "the_object", so queries must name it through this
     * constant.
     */
    public static final String SOAP_OBJ = "the_object";
    public static final String REFERRED_DOCTOR = "referred_doctor";


    @DatabaseField(columnName = DELAY_RESPONSE_ID)
    private int delayId;
    @DatabaseField(columnName = SPEAKER_ID)
    private int speakerId;
    @DatabaseField(columnName = SPEAKER_TYPE)
    private String speakerType;

    @DatabaseField(columnName = SPEAKER_AVATAR)
    private String speakerAvatar;

    @DatabaseField(columnName = REFER_ID)
    private int referId;

    @DatabaseField(columnName = CONTENT)
    private String content;

    @DatabaseField(columnName = ATTACHMENT)
    private String attachment;

    @DatabaseField(columnName = ATTACHMENT_TEXT)
    private String attachmentText;

    @DatabaseField(columnName = FULL_NAME)
    private String fullName;

    @DatabaseField(columnName = MESSAGE_TYPE)
    private String messageType;

    @DatabaseField(columnName = PDF_URL)
    private String pdfUrl;

    @DatabaseField(columnName = SOAP_OBJ)
    private String soapObj;

    private String speciality;

    @DatabaseField(columnName = REFERRED_DOCTOR)
    private String referredDoctor;

    /**
     * Selection state is in memory only, so it starts false on every freshly loaded row.
     */
    private boolean isSelected;

    private boolean inSelectMode;
    /**
     * Header visibility and previousDate are also in-memory only and are set by callers, never by
     * the database.
     */
    private boolean isHeaderVisible;
    private Date previousDate;

    public boolean isHeaderVisible() {
        return isHeaderVisible;
    }

    public void setIsHeaderVisible(boolean headerVisible) {
        isHeaderVisible = headerVisible;
    }

    public Date getPreviousDate() {
        return previousDate;
    }

    public void setPreviousDate(Date previousDate) {
        this.previousDate = previousDate;
    }

    public int getDelayId() {
        return delayId;
    }

    public void setDelayId(int delayId) {
        this.delayId = delayId;
    }

    public int getSpeakerId() {
        return speakerId;
    }

    public void setSpeakerId(int speakerId) {
        this.speakerId = speakerId;
    }

    public String getSpeakerAvatar() {
        return speakerAvatar;
    }

    public void setSpeakerAvatar(String speakerAvatar) {
        this.speakerAvatar = speakerAvatar;
    }

    public String getSpeakerType() {
        return speakerType;
    }

    public void setSpeakerType(String speakerType) {
        this.speakerType = speakerType;
    }

    public int getReferId() {
        return referId;
    }

    public void setReferId(int referId) {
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

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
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

    public String getSoapObj() {
        return soapObj;
    }

    public void setSoapObj(String soapObj) {
        this.soapObj = soapObj;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public String getReferredDoctor() {
        return referredDoctor;
    }

    /**
     * There are two setReferredDoctor overloads. Calling it with a literal null is ambiguous and
     * will not compile without a cast. This String overload stores its argument as is, without
     * checking that it is JSON.
     */
    public void setReferredDoctor(String referredDoctor) {
        this.referredDoctor = referredDoctor;
    }

    public void setReferredDoctor(DoctorsListResponse doctor) {
        // A null doctor stores an empty string rather than null. getReferredDoctorObject treats
        // both null and empty as no doctor.
        String jsonInString = "";
        if (doctor != null) {
            // A Gson with default settings is built on each call, and by default it leaves null
            // fields out of the JSON.
            Gson gson = new Gson();
            jsonInString = gson.toJson(doctor);
        }
        referredDoctor = jsonInString;
    }

    public DoctorsListResponse getReferredDoctorObject() {
        // Returns null for a null or empty string. Text that is not valid JSON makes Gson throw
        // JsonSyntaxException instead of returning null.
        if(referredDoctor != null && !referredDoctor.isEmpty()){
            Gson gson = new Gson();
            // DoctorsListResponse has no type parameters, so this TypeToken yields the same type
            // as DoctorsListResponse.class.
            return gson.fromJson(referredDoctor, new TypeToken<DoctorsListResponse>() {
            }.getType());
        }else
            return null;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isInSelectMode() {
        return inSelectMode;
    }

    public void setInSelectMode(boolean inSelectMode) {
        this.inSelectMode = inSelectMode;
    }

    /**
     * Ignores this instance and builds a new entity. Only the id is copied from the response, so
     * every other field stays null, 0 or false. A null response throws NullPointerException.
     */
    public MessageEntity convertFromMessageResponse(MessageResponse response) {
        MessageEntity entity = new MessageEntity();
        entity.setId(response.getId());
        return entity;
    }
}
