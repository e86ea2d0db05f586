/*
 * Carries one answer to a medical history question, with optional notes; Serializable allows Java
 * serialization of it.
 */
package com.galvovex.model.Request;

import java.io.Serializable;

public class UpdateMedicalHistoryRequest implements Serializable {
    /**
     * Integer rather than int, so it can stay null while the int fields default to 0.
     */
    private Integer id;
    private int medical_history_question_id;
    private int answer;
    private String notes;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMedical_history_question_id(int medical_history_question_id) {
        this.medical_history_question_id = medical_history_question_id;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
