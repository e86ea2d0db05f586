/*
 * A named reminder with a time string. name and at can only be read, while the scheduled flag can
 * only be written.
 */
package com.galvovex.model;

public class ReminderModel {
    private String name;
    private String at;
    private boolean scheduled;

    public String getName() {
        return name;
    }

    public String getAt() {
        return at;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }
}
