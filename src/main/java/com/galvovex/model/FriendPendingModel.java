/*
 * Wraps a list of FriendModel entries in the field friend_requests, which stays null until set.
 */
package com.galvovex.model;

import java.util.List;

public class FriendPendingModel
{
     List<FriendModel> friend_requests;

    public List<FriendModel> getFriend_requests() {
        return friend_requests;
    }

    public void setFriend_requests(List<FriendModel> friend_requests) {
        this.friend_requests = friend_requests;
    }
}
