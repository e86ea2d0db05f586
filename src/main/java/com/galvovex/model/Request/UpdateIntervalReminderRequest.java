/*
 * Pairs one int interval with a list of reminder ids.
 */
package com.galvovex.model.Request;

import java.util.List;

public class UpdateIntervalReminderRequest {
    private int interval;
    /**
     * The list is stored by reference, not copied.
     */
    private List<Integer> reminder_ids;

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setReminder_ids(List<Integer> reminder_ids) {
        this.reminder_ids = reminder_ids;
    }
}
