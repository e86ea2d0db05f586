/*
 * Wraps one ConversationUserModel in the field sender, null until set.
 */
package com.galvovex.model;

public class SenderModel
{
    ConversationUserModel sender;

    public ConversationUserModel getSender() {
        return sender;
    }

    public void setSender(ConversationUserModel sender) {
        this.sender = sender;
    }
}
