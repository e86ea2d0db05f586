/*
 * Holds a profile id, a category String and a clinic id for a data-sharing call.
 */
package com.galvovex.model.Request;

import com.google.gson.annotations.SerializedName;

public class ShareDataRequest {

    @SerializedName("profile_id")
    private int profile_id;
    @SerializedName("category")
    private String category;
    @SerializedName("clinic_id")
    private int clinic_id;

    public int getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getClinic_id() {
        return clinic_id;
    }

    public void setClinic_id(int clinic_id) {
        this.clinic_id = clinic_id;
    }
}
