/*
 * Adds the id of the event being edited and an event type to the create-event fields; event_type
 * can be set but not read back here.
 */
package com.galvovex.model;

import com.galvovex.model.Request.CreateEventRequest;

public class EditEventRequest extends CreateEventRequest {
    private int id;
    private String event_type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }
}
