/*
 * Robolectric tests of the calendar screens: adding an event from the month view, opening the day
 * list and setting a reminder, editing and deleting an event, and joining a health program. Each
 * test opens the calendar tab for a fresh user and moves between fragments with waitForPage.
 * Results are read straight from the stub server's "calendar" and "reminders" records rather than
 * from the screens.
 */
package com.galvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.galvovex.activity.DashboardActivity;
import com.galvovex.fragment.calendar.CalendarAddEventFragment;
import com.galvovex.fragment.calendar.CalendarEventDetailFragment;
import com.galvovex.fragment.calendar.CalendarFragment;
import com.galvovex.fragment.calendar.CalendarListProgramFragment;
import com.galvovex.fragment.calendar.CalenderAddProgramFragment;
import com.galvovex.fragment.calendar.EventDetailFragment;
import com.galvovex.view.DateInput;
import com.google.gson.JsonObject;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;

public class CalendarTest extends AppTest {

    private List<JsonObject> calendar() {
        // Reads the whole "calendar" collection afresh on every call, so waitFor polls see new
        // writes.
        return server.store.all("calendar");
    }

    private static String today() {
        // Today's date as yyyy-MM-dd in the default time zone, the format the stored date field is
        // compared with.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Jobs 69, 70, 71: add an event from the calendar; it shows on its day. */
    @Test
    public void addedEventShowsOnItsDay() throws Exception {
        DashboardActivity dash = newUser("carol");
        click(dash, R.id.dashboard_tab_calendar);
        CalendarFragment month = waitForPage(dash, CalendarFragment.class);
        month.getView().findViewById(R.id.add_new_event).performClick();
        CalendarAddEventFragment add = waitForPage(dash, CalendarAddEventFragment.class);

        // Done with an empty title sets the title error and stores nothing, as the next two checks
        // confirm.
        add.getView().findViewById(R.id.event_add_done_btn).performClick();
        TextInputLayout titleLayout = add.getView().findViewById(R.id.event_title);
        assertEquals(dash.getString(R.string.required_title), String.valueOf(titleLayout.getError()));
        assertEquals(0, calendar().size());

        ((EditText) add.getView().findViewById(R.id.input_event_title)).setText("Dentist");
        ((EditText) add.getView().findViewById(R.id.input_event_location)).setText("Main street");
        // Opening the repeat choice and picking weekly stores "Weekly" as the event's repeat
        // value.
        tap(add.getView().findViewById(R.id.repeat_layout));
        tap(add.getView().findViewById(R.id.weekly));
        add.getView().findViewById(R.id.event_add_done_btn).performClick();
        waitFor(() -> calendar().size() == 1);
        assertEquals("Dentist", calendar().get(0).get("title").getAsString());
        // No date is picked on the form, so the event is stored under today's date.
        assertEquals(today(), calendar().get(0).get("date").getAsString());
        assertEquals("Weekly", calendar().get(0).get("repeat").getAsString());

        CalendarFragment back = waitForPage(dash, CalendarFragment.class);
        MaterialCalendarView view = back.getView().findViewById(R.id.calendar);
        // Calls the month view's date handler directly with today instead of tapping the calendar
        // widget.
        back.onDateSelected(view, CalendarDay.today(), true);
        CalendarEventDetailFragment day = waitForPage(dash, CalendarEventDetailFragment.class);
        RecyclerView list = day.getView().findViewById(R.id.listEvent);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Choosing one week before creates a reminder whose reminder_at is today minus seven days,
        // in ISO yyyy-MM-dd form.
        tap(day.getView().findViewById(R.id.one_week_before));
        String weekBefore = LocalDate.now().minusDays(7).toString();
        waitFor(() -> weekBefore.equals(server.store.all("reminders").get(0).get("reminder_at").getAsString()));
    }

    /** Edit, then delete an event. */
    @Test
    public void editAndDeleteEvent() throws Exception {
        DashboardActivity dash = newUser("dave");
        click(dash, R.id.dashboard_tab_calendar);
        waitForPage(dash, CalendarFragment.class).getView().findViewById(R.id.add_new_event).performClick();
        CalendarAddEventFragment add = waitForPage(dash, CalendarAddEventFragment.class);
        ((EditText) add.getView().findViewById(R.id.input_event_title)).setText("Checkup");
        add.getView().findViewById(R.id.event_add_done_btn).performClick();
        waitFor(() -> calendar().size() == 1);
        // The stored time is kept so the edit below can be shown to leave it unchanged.
        String time = calendar().get(0).get("time").getAsString();

        CalendarFragment month = waitForPage(dash, CalendarFragment.class);
        month.onDateSelected(month.getView().findViewById(R.id.calendar), CalendarDay.today(), true);
        CalendarEventDetailFragment day = waitForPage(dash, CalendarEventDetailFragment.class);
        RecyclerView list = day.getView().findViewById(R.id.listEvent);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        tapRow(list, 0);
        EventDetailFragment detail = waitForPage(dash, EventDetailFragment.class);
        EditText title = detail.getView().findViewById(R.id.input_event_title);
        // Waiting for the loaded title makes sure the edit starts from the saved event.
        waitFor(() -> "Checkup".equals(title.getText().toString()));
        title.setText("Checkup at noon");
        detail.getView().findViewById(R.id.event_add_done_btn).performClick();
        waitFor(() -> "Checkup at noon".equals(calendar().get(0).get("title").getAsString()));
        assertEquals(time, calendar().get(0).get("time").getAsString());

        // Saving returns to the day list, which must show the event again before it is opened a
        // second time.
        CalendarEventDetailFragment again = waitForPage(dash, CalendarEventDetailFragment.class);
        RecyclerView rows = again.getView().findViewById(R.id.listEvent);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        tapRow(rows, 0);
        waitForPage(dash, EventDetailFragment.class);
        click(dash, R.id.actionbar_right_icon);
        // The delete icon asks for confirmation; the dialog's left button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.loading_dialog_left_button).performClick();
        // A deleted event stays in the store with its resource_status set to "deleted" instead of
        // being removed.
        waitFor(() -> "deleted".equals(calendar().get(0).get("resource_status").getAsString()));
    }

    /** Join a health program; its reminders then show in the calendar. */
    @Test
    public void joinProgram() throws Exception {
        DashboardActivity dash = newUser("erin");
        click(dash, R.id.dashboard_tab_calendar);
        waitForPage(dash, CalendarFragment.class).getView().findViewById(R.id.add_new_program_event).performClick();
        CalendarListProgramFragment programs = waitForPage(dash, CalendarListProgramFragment.class);
        RecyclerView list = programs.getView().findViewById(R.id.program_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Opens the first program the list offers.
        tapRow(list, 0);
        CalenderAddProgramFragment join = waitForPage(dash, CalenderAddProgramFragment.class);
        ((DateInput) join.getView().findViewById(R.id.add_start_date)).setDate(new Date());
        join.getView().findViewById(R.id.program_add_done_btn).performClick();
        // The number of calendar records a program adds is not fixed, so the test only waits for
        // at least one.
        waitFor(() -> !calendar().isEmpty());
        assertTrue(calendar().size() > 0);
    }
}
