/*
 * Describes one article with id, title, content, slug, thumbnail and tags, read through getters.
 */
package com.galvovex.model.Response;

public class ArtikelModel {
    private int id;
    private String title;
    private String content;
    private String slug;
    private String thumb;
    /**
     * Tags are typed as Object, so callers must check the actual type before use.
     */
    private Object tags;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSlug() {
        return slug;
    }

    public String getThumb() {
        return thumb;
    }

    public Object getTags() {
        return tags;
    }
}
