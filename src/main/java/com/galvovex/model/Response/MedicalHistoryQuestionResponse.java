/*
 * Holds one question record: an integer id, a status string, plain and translated title and
 * question text, a nullable general flag and two timestamp strings. Values are set through the
 * setters or from outside, and nothing is computed from them.
 */
package com.galvovex.model.Response;

import com.galvovex.model.TranslationObject;

public class MedicalHistoryQuestionResponse {
    private int id;
    private String resource_status;
    private String title;
    private String question;
    private TranslationObject title_translation;
    private TranslationObject question_translation;
    /**
     * Boxed Boolean, so it stays null when no value was supplied, unlike a primitive boolean that
     * would default to false.
     */
    private Boolean is_general;
    private String created_at;
    private String updated_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getResource_status() {
        return resource_status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public TranslationObject getTitle_translation() {
        return title_translation;
    }

    public void setTitle_translation(TranslationObject title_translation) {
        this.title_translation = title_translation;
    }

    public TranslationObject getQuestion_translation() {
        return question_translation;
    }

    public void setQuestion_translation(TranslationObject question_translation) {
        this.question_translation = question_translation;
    }

    /**
     * Returns the boxed value as is, and a caller that unboxes it in a condition gets a
     * NullPointerException when it is null.
     */
    public Boolean is_general() {
        return is_general;
    }

    public void setIs_general(Boolean is_general) {
        this.is_general = is_general;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
