/*
 * Holds one chat message: who sent it (id, type, avatar, full name), its text, an optional
 * attachment with a caption and PDF link, a message type string, and optional nested SOAP and
 * referred-doctor objects. Every field has a getter and a setter with no checks, so callers can
 * fill and read the object in any order.
 */
package com.galvovex.model.Response;

public class MessageResponse {
    private int id;
    /**
     * The int id fields default to 0 when never set, so 0 cannot be told apart from a missing
     * value.
     */
    private int delayed_response_id;
    private int speaker_id;
    /**
     * Speaker identity is split across the id, a type string and an avatar, and the class does not
     * check that they agree.
     */
    private String speaker_type;
    private String speaker_avatar;
    private int refer_id;
    private String content;
    private String attachment;
    private String attachment_text;
    /**
     * The attachment, its caption and the PDF link are independent strings, and any of them may be
     * null while the others are set.
     */
    private String pdf_url;
    private String full_name;
    /**
     * A free-form string, and nothing here ties it to which of the optional fields are filled.
     */
    private String message_type;
    /**
     * Nested objects stay null unless set, so readers must null-check them before use.
     */
    private SOAPMessageModel soap_object;
    private DoctorsListResponse referred_doctor;
    private String created_at;
    private String updated_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDelayed_response_id() {
        return delayed_response_id;
    }

    public void setDelayed_response_id(int delayed_response_id) {
        this.delayed_response_id = delayed_response_id;
    }

    public int getSpeaker_id() {
        return speaker_id;
    }

    public void setSpeaker_id(int speaker_id) {
        this.speaker_id = speaker_id;
    }

    public String getSpeaker_type() {
        return speaker_type;
    }

    public void setSpeaker_type(String speaker_type) {
        this.speaker_type = speaker_type;
    }

    public String getSpeaker_avatar() {
        return speaker_avatar;
    }

    public void setSpeaker_avatar(String speaker_avatar) {
        this.speaker_avatar = speaker_avatar;
    }

    public int getRefer_id() {
        return refer_id;
    }

    public void setRefer_id(int refer_id) {
        this.refer_id = refer_id;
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

    public String getAttachment_text() {
        return attachment_text;
    }

    public void setAttachment_text(String attachment_text) {
        this.attachment_text = attachment_text;
    }

    public String getPdf_url() {
        return pdf_url;
    }

    public void setPdf_url(String pdf_url) {
        this.pdf_url = pdf_url;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getMessage_type() {
        return message_type;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public SOAPMessageModel getSoap_object() {
        return soap_object;
    }

    public void setSoap_object(SOAPMessageModel soap_object) {
        this.soap_object = soap_object;
    }

    public DoctorsListResponse getReferred_doctor() {
        return referred_doctor;
    }

    public void setReferred_doctor(DoctorsListResponse referred_doctor) {
        this.referred_doctor = referred_doctor;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
