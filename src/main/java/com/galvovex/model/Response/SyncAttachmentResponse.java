/*
 * Serializable attachment record: an id, an optional medical record id, a type, image, thumbnail
 * and file URLs, and timestamps. It also has two fields that callers set locally through setters,
 * the file paths and a destroy flag.
 */
package com.galvovex.model.Response;

import java.io.Serializable;

public class SyncAttachmentResponse implements Serializable {
    private int id;
    /**
     * Integer, so an attachment with no record reads as null, not 0.
     */
    private Integer medical_record_id;
    private String resource_status;
    private String attachment_type;
    private String image_url;
    private String thumbnail_url;
    private String file_url;
    private String created_at;
    private String updated_at;
    /**
     * A single string, not a list, and its format is left to callers.
     */
    private String file_paths;
    /**
     * Primitive, so it starts false, and only setIsDestroy changes it.
     */
    private boolean isDestroy;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getMedical_record_id() {
        return medical_record_id;
    }

    public String getResource_status() {
        return resource_status;
    }

    public String getAttachment_type() {
        return attachment_type;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public String getFile_url() {
        return file_url;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getFile_paths() {
        return file_paths;
    }

    public void setFile_paths(String file_paths) {
        this.file_paths = file_paths;
    }

    public boolean isDestroy() {
        return isDestroy;
    }

    public void setIsDestroy(boolean isDestroy) {
        this.isDestroy = isDestroy;
    }
}
