/*
 * Maps the "artikel" table for ORMLite, with five text columns for title, content, slug, thumbnail
 * and tags, plus plain accessors.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "artikel")
public class ArtikelEntity extends BaseEntity{

    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String SLUG = "slug";
    public static final String THUMB = "thumb";
    public static final String TAGS = "tags";

    /**
     * The capitalised field names do not affect the schema, because each column name comes from
     * its annotation constant.
     */
    @DatabaseField(columnName = TITLE)
    private String Title;

    @DatabaseField(columnName = CONTENT)
    private String Content;

    @DatabaseField(columnName = SLUG)
    private String Slug;

    @DatabaseField(columnName = THUMB)
    private String Thumb;

    @DatabaseField(columnName = TAGS)
    private String Tags;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getSlug() {
        return Slug;
    }

    public void setSlug(String slug) {
        Slug = slug;
    }

    public String getThumb() {
        return Thumb;
    }

    public void setThumb(String thumb) {
        Thumb = thumb;
    }

    /**
     * Tags is one string column, so any splitting into separate tags is done elsewhere.
     */
    public String getTags() {
        return Tags;
    }

    public void setTags(String tags) {
        Tags = tags;
    }
}
