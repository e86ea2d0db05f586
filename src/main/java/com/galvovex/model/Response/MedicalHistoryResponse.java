/*
 * Holds one stored answer that links a profile id to a question id, with an optional section id, a
 * nullable integer answer, free-text notes, and status and timestamp strings. It implements
 * Serializable, so an instance can be written with Java serialization when every object it
 * references allows it.
 */
package com.galvovex.model.Response;

import com.galvovex.model.TranslationObject;

import java.io.Serializable;

public class MedicalHistoryResponse implements Serializable {
    private int id;
    private int profile_id;
    private String resource_status;
    /**
     * Integer rather than int, so an absent section reads as null instead of 0.
     */
    private Integer section_id;
    private int medical_history_question_id;
    private TranslationObject question_translation;
    /**
     * Nullable, so null means no answer was stored, which a primitive int could not tell apart
     * from 0.
     */
    private Integer answer;
    private String notes;
    private String created_at;
    private String updated_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }

    public String getResource_status() {
        return resource_status;
    }

    public Integer getSection_id() {
        return section_id;
    }

    public void setSection_id(Integer section_id) {
        this.section_id = section_id;
    }

    public int getMedical_history_question_id() {
        return medical_history_question_id;
    }

    public void setMedical_history_question_id(int medical_history_question_id) {
        this.medical_history_question_id = medical_history_question_id;
    }

    public TranslationObject getQuestion_translation() {
        return question_translation;
    }

    public Integer getAnswer() {
        return answer;
    }

    public void setAnswer(Integer answer) {
        this.answer = answer;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
