/*
 * Ties an int record id to a synced-record payload; the fields are package-private, so code in the
 * same package can bypass the accessors.
 */
package com.galvovex.model.Request;

import com.galvovex.model.Response.SyncRecordResponse;

import java.io.Serializable;

public class CreateAttachmentRequest implements Serializable {

    int record_id;

    /**
     * Java serialization of this object needs a non-null records value to be serializable as well.
     */
    SyncRecordResponse records;

    public int getRecord_id() {
        return record_id;
    }

    public void setRecord_id(int record_id) {
        this.record_id = record_id;
    }

    public SyncRecordResponse getRecords() {
        return records;
    }

    public void setRecords(SyncRecordResponse records) {
        this.records = records;
    }
}
