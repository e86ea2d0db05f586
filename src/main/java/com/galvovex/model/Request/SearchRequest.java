/*
 * Carries a search text and a String profile id; neither is trimmed or checked, so an empty search
 * passes through unchanged.
 */
package com.galvovex.model.Request;

public class SearchRequest {
    private String profile_id;
    private String search;

    public String getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(String profile_id) {
        this.profile_id = profile_id;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }
}
