/*
 * Maps the app language setting to the language table through ORMLite as one text column, named by
 * the LANGUAGE constant.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Language code chosen for the app (one row).
 */
@DatabaseTable(tableName = "language")
public class LanguageEntity extends BaseEntity {

    public static final String LANGUAGE = "language";
    @DatabaseField(columnName = LANGUAGE)
    private String language;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
