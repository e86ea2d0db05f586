/*
 * Describes one allergy record for a profile; DeleteAllergyResponse returns a list of these.
 */
package com.galvovex.model.Response;

public class AllergyModel {
    /**
     * Both ids are primitive ints, so an absent id reads as 0 rather than null.
     */
    private int id;
    private int profile_id;
    private String resource_status;
    private String name;
    private String category_name;
    private String reaction;
    /**
     * Timestamps stay Strings; callers parse them when they need dates.
     */
    private String created_at;
    private String updated_at;

    public int getId() {
        return id;
    }

    public int getProfile_id() {
        return profile_id;
    }

    public String getResource_status() {
        return resource_status;
    }

    public String getName() {
        return name;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getReaction() {
        return reaction;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
