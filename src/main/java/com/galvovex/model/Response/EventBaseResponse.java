/*
 * Holds a list of EventResponse in events, though its accessors are named getReminders and
 * setReminders.
 */
package com.galvovex.model.Response;

import java.util.List;

public class EventBaseResponse {
    private List<EventResponse> events = null;

    public List<EventResponse> getReminders() {
        return events;
    }

    public void setReminders(List<EventResponse> events) {
        this.events = events;
    }
}
