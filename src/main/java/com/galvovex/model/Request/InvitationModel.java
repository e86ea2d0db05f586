/*
 * Holds only a recipient email String, and nothing here checks its format.
 */
package com.galvovex.model.Request;

public class InvitationModel {

    String recipient_email;

    public String getRecipient_email() {
        return recipient_email;
    }

    public void setRecipient_email(String recipient_email) {
        this.recipient_email = recipient_email;
    }
}
