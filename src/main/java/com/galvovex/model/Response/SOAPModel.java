/*
 * Holds one SyncEventResponse and a list of them, and Java serialization of it also requires those
 * events to be serializable.
 */
package com.galvovex.model.Response;

import java.io.Serializable;
import java.util.List;

public class SOAPModel implements Serializable {
    private SyncEventResponse event;
    private List<SyncEventResponse> events;

    public SyncEventResponse getEvent() {
        return event;
    }

    public List<SyncEventResponse> getEvents() {
        return events;
    }
}
