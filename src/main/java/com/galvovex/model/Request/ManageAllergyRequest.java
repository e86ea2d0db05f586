/*
 * One allergy for a profile, given by a category name, a name and a reaction. profile_id is the
 * only field with a getter; the other three can only be set.
 */
package com.galvovex.model.Request;

public class ManageAllergyRequest {
    private int profile_id;
    private String category_name;
    private String name;
    private String reaction;

    public int getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReaction(String reaction) {
        this.reaction = reaction;
    }
}
