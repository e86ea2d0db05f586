/*
 * Serializable pair of strings named en and id; each is null until set or filled.
 */
package com.galvovex.model;

import java.io.Serializable;

public class TranslationObject implements Serializable {
    private String en;
    private String id;

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
