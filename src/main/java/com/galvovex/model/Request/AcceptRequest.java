/*
 * Carries three boxed Integer ids for a request-acceptance call, each set and read through a plain
 * getter and setter with no validation.
 */
package com.galvovex.model.Request;

public class AcceptRequest {
    /**
     * Boxed Integer fields start as null, so an id that is never set stays null rather than
     * becoming zero.
     */
    private Integer profile_request;
    private Integer profile_id;
    private Integer friend_id;

    public Integer getProfile_request() {
        return profile_request;
    }

    public void setProfile_request(Integer profile_request) {
        this.profile_request = profile_request;
    }

    public Integer getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(Integer profile_id) {
        this.profile_id = profile_id;
    }

    public Integer getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(Integer friend_id) {
        this.friend_id = friend_id;
    }
}
