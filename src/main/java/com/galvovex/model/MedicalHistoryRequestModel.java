/*
 * Carries an id, a list of medical question ids and a state string. It has only getters, so its
 * fields stay at 0 and null unless filled by reflection.
 */
package com.galvovex.model;

import java.util.List;

public class MedicalHistoryRequestModel {
    private int id;
    private List<Integer> medical_question_ids;
    private String state;

    public int getId() {
        return id;
    }

    public List<Integer> getMedical_question_ids() {
        return medical_question_ids;
    }

    public String getState() {
        return state;
    }
}
