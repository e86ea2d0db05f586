/*
 * Returns one page of FriendModel entries together with paging hints.
 */
package com.galvovex.model.Response;

import com.galvovex.model.FriendModel;

import java.util.List;

public class FriendAllResponse {
    private List<FriendModel> friends;
    /**
     * last_page reads false and next_page reads 0 when they are not filled.
     */
    private boolean last_page;
    private int next_page;

    public List<FriendModel> getFriends() {
        return friends;
    }

    public boolean isLast_page() {
        return last_page;
    }

    public int getNext_page() {
        return next_page;
    }
}
