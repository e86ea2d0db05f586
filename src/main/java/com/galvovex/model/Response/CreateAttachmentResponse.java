/*
 * Wraps a list of SyncAttachmentResponse items in attachments, read and replaced whole through its
 * accessors.
 */
package com.galvovex.model.Response;

import java.util.List;

public class CreateAttachmentResponse {
    List<SyncAttachmentResponse> attachments;

    public List<SyncAttachmentResponse> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<SyncAttachmentResponse> attachments) {
        this.attachments = attachments;
    }
}
