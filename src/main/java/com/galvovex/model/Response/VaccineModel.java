/*
 * Serializable vaccine entry for a profile: a name and a category, each with a TranslationObject
 * alongside, plus the date taken, the doctor as text and an update time. Most fields can be set
 * locally; profile_id and category_name_translation can only be read.
 */
package com.galvovex.model.Response;

import com.galvovex.model.TranslationObject;

import java.io.Serializable;

public class VaccineModel implements Serializable {
    private int id;
    private int profile_id;
    private String name;
    /**
     * Kept apart from name, so changing one leaves the other unchanged. TranslationObject is
     * Serializable, so the whole entry can be serialized.
     */
    private TranslationObject name_translation;
    private String category_name;
    private TranslationObject category_name_translation;
    /**
     * Raw text that is never parsed here; an unset value is null.
     */
    private String date_taken;
    private String doctor;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TranslationObject getName_translation() {
        return name_translation;
    }

    public void setName_translation(TranslationObject name_translation) {
        this.name_translation = name_translation;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public TranslationObject getCategory_name_translation() {
        return category_name_translation;
    }

    public String getDate_taken() {
        return date_taken;
    }

    public void setDate_taken(String date_taken) {
        this.date_taken = date_taken;
    }

    public String getDoctor() {
        return doctor;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
