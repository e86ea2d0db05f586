/*
 * Wraps the list of MessageResponse items, returned as the stored reference.
 */
package com.galvovex.model.Response;

import java.util.List;

public class SendMessageResponse {
    private List<MessageResponse> messages;

    public List<MessageResponse> getMessages() {
        return messages;
    }
}
