/*
 * Names one page of a profile's friends by profile id, page number and page size. All three are
 * ints and read as 0 until they are set.
 */
package com.galvovex.model;

public class PageFriendModel {
    private int profile_id;
    private int page;
    private int per_page;

    public int getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPer_page() {
        return per_page;
    }

    public void setPer_page(int per_page) {
        this.per_page = per_page;
    }
}
