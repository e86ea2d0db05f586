/*
 * Groups a section's id, status, plain and translated section label, and the list of
 * MedicalHistoryQuestionResponse records that belong to it.
 */
package com.galvovex.model.Response;

import com.galvovex.model.TranslationObject;

import java.util.List;

public class MedicalHistorySectionResponse {
    private int id;
    private String resource_status;
    private String section;
    private TranslationObject section_translation;
    /**
     * The getter returns this same list object, not a copy, so changes a caller makes to it show
     * here, and it is null until set.
     */
    private List<MedicalHistoryQuestionResponse> questions;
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

    public void setSection(String section) {
        this.section = section;
    }

    public TranslationObject getSection_translation() {
        return section_translation;
    }

    public void setSection_translation(TranslationObject section_translation) {
        this.section_translation = section_translation;
    }

    public List<MedicalHistoryQuestionResponse> getQuestions() {
        return questions;
    }

    public void setQuestions(List<MedicalHistoryQuestionResponse> questions) {
        this.questions = questions;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
