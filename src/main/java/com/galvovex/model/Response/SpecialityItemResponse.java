/*
 * Read-only holder of a speciality: an id, a plain name, a translated name object and two
 * timestamp strings.
 */
package com.galvovex.model.Response;

import com.galvovex.model.TranslationObject;

public class SpecialityItemResponse {
    private int id;
    private String name;
    /**
     * Null unless filled from outside, and nothing here falls back to name.
     */
    private TranslationObject name_translation;
    private String created_at;
    private String updated_at;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public TranslationObject getName_translation() {
        return name_translation;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
