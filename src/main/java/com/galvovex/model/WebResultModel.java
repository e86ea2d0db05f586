/*
 * Holds a key and a content string, each assigned only through its setter.
 */
package com.galvovex.model;

public class WebResultModel {
    private String key;
    private String content;

    public void setKey(String key) {
        this.key = key;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
