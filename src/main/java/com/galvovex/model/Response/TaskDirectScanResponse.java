/*
 * Extends APIBaseResponse with one SyncEventResponse and a list of SyncRecordResponse records, the
 * same event-plus-records pair CreateEventResponse carries, minus the doctors list.
 */
package com.galvovex.model.Response;

import java.io.Serializable;
import java.util.List;

public class TaskDirectScanResponse extends APIBaseResponse implements Serializable {
    private SyncEventResponse event;
    private List<SyncRecordResponse> records;

    public SyncEventResponse getEvent() {
        return event;
    }

    public void setEvent(SyncEventResponse event) {
        this.event = event;
    }

    public List<SyncRecordResponse> getRecords() {
        return records;
    }

    public void setRecords(List<SyncRecordResponse> records) {
        this.records = records;
    }

}
