/*
 * Shares records with a recipient. The profile id and provider id are strings, and the records are
 * a list of integer ids. The recipient and profile id can be read back, while provider_id and ids
 * can only be set; the id list is kept by reference.
 */
package com.galvovex.model.Request;

import java.util.List;

public class ShareRecordRequest {
    private String profile_id;
    private String recipient;
    private String provider_id;
    private List<Integer> ids;

    public String getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(String profile_id) {
        this.profile_id = profile_id;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setProvider_id(String provider_id) {
        this.provider_id = provider_id;
    }

    public void setIds(List<Integer> ids) {
        this.ids = ids;
    }
}
