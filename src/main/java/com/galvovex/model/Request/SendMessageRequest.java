/*
 * Collects a message's text content, a pdfUrl String and a Retrofit TypedFile attachment,
 * addressed by an int doctor id and an int profile id.
 */
package com.galvovex.model.Request;

import retrofit.mime.TypedFile;

public class SendMessageRequest {
    public int getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(int doctor_id) {
        this.doctor_id = doctor_id;
    }

    /**
     * Both int ids read as 0 when they are not set.
     */
    private int doctor_id;

    public int getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }

    private int profile_id;
    private String content;
    private String pdfUrl;
    /**
     * TypedFile is Retrofit's file-plus-MIME-type wrapper, so this field holds a file reference to
     * upload rather than the file's bytes.
     */
    private TypedFile attachment;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public TypedFile getAttachment() {
        return attachment;
    }

    public void setAttachment(TypedFile attachment) {
        this.attachment = attachment;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }
}
