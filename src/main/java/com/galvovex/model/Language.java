/*
 * One stored language choice: a numeric id and a language code such as "en" or "in", which is how
 * ChangeLanguageFragment builds it.
 */
package com.galvovex.model;

public class Language {
    private int id;
    private String language;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
