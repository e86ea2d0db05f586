/*
 * Read-only holder for one drug entry: an id, resource_status, a name, two side-effect strings and
 * created/updated timestamps kept as raw text. The fields are private and there is no setter or
 * constructor, so outside code can fill them only through reflection.
 */
package com.galvovex.model.Response;

public class SyncDrugResponse {
    private int id;
    private String resource_status;
    private String name;
    private String side_effect_en;
    private String side_effect_id;
    private String created_at;
    private String updated_at;

    public int getId() {
        return id;
    }

    public String getResource_status() {
        return resource_status;
    }

    public String getName() {
        return name;
    }

    public String getSide_effect_en() {
        return side_effect_en;
    }

    public String getSide_effect_id() {
        return side_effect_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
