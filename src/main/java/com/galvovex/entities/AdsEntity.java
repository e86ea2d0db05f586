/*
 * Maps the ads table through ORMLite. Each field is stored under the column name in the public
 * constant declared just above it, and id, dates and the deleted flag come from BaseEntity. Cover,
 * thumb and url are plain strings. The class does no checks of its own, so whatever the caller
 * sets is stored as given.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Ad shown on the home screen.
 */
@DatabaseTable(tableName = "ads")
public class AdsEntity extends BaseEntity {

    /**
     * These constants are the column names; pass them to query builders instead of the Java field
     * names.
     */
    public static final String TITLE = "title";
    @DatabaseField(columnName = TITLE)
    private String title;

    public static final String CONTENT = "content";
    @DatabaseField(columnName = CONTENT)
    private String content;

    public static final String CONTENT_TYPE = "content_type";
    /**
     * The column is "content_type" while the field is contentType, so queries must use the
     * constant.
     */
    @DatabaseField(columnName = CONTENT_TYPE)
    private String contentType;

    public static final String SLUG = "slug";
    @DatabaseField(columnName = SLUG)
    private String slug;

    public static final String COVER = "cover";
    /**
     * Cover and thumb are kept as separate string columns; nothing here derives one from the
     * other.
     */
    @DatabaseField(columnName = COVER)
    private String cover;

    public static final String THUMB = "thumb";
    @DatabaseField(columnName = THUMB)
    private String thumb;

    public static final String URL = "url";
    @DatabaseField(columnName = URL)
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
