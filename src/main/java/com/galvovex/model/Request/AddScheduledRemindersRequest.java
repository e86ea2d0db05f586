/*
 * Wraps a list of ReminderModel entries; the setter stores the list reference as given.
 */
package com.galvovex.model.Request;

import com.galvovex.model.ReminderModel;
import java.util.List;

public class AddScheduledRemindersRequest {
    private List<ReminderModel> reminders;

    public void setReminders(List<ReminderModel> reminders) {
        this.reminders = reminders;
    }
}
