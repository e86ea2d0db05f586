/*
 * Describes one promotional item with id, title, content, slug, images, link and content type,
 * exposed through getters only.
 */
package com.galvovex.model.Response;

public class AdsResponse {
    /**
     * id is a primitive, so a missing value reads as 0.
     */
    private int id;
    private String title;
    private String content;
    private String slug;
    /**
     * cover, thumb and url are kept as Strings; nothing here validates them as links.
     */
    private String cover;
    private String thumb;
    private String url;
    private String content_type;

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

    public String getCover() {
        return cover;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }

    public String getContent_type() {
        return content_type;
    }
}
