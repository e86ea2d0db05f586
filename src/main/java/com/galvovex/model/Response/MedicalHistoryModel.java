/*
 * Holds one medical history entry for a profile: its ids, the section, a category, title and
 * question each paired with its own id String, an int status, notes and timestamps. Every field
 * has a setter, so callers can build or edit an entry in place. The two timestamps have setters
 * but no getters.
 */
package com.galvovex.model.Response;

public class MedicalHistoryModel {
    private int id;
    private int profile_id;
    /**
     * section_id and medical_history_question_id are ints, while category_id, title_id and
     * question_id are Strings; a numeric id and a String id must not be compared directly, since
     * the int 5 and the String "5" are not equal.
     */
    private int section_id;
    private int medical_history_question_id;
    /**
     * Each text field pairs with a matching String id: category with category_id, title with
     * title_id, question with question_id.
     */
    private String category;
    private String category_id;
    private String title;
    private String title_id;
    private String question;
    private String question_id;
    /**
     * status is an int and reads 0 until set; UpdateMedicalHistoryRequest carries its answer as an
     * int too.
     */
    private int status;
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

    public int getSection_id() {
        return section_id;
    }

    public void setSection_id(int section_id) {
        this.section_id = section_id;
    }

    public int getMedical_history_question_id() {
        return medical_history_question_id;
    }

    public void setMedical_history_question_id(int medical_history_question_id) {
        this.medical_history_question_id = medical_history_question_id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_id() {
        return title_id;
    }

    public void setTitle_id(String title_id) {
        this.title_id = title_id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
