/*
 * Drives the dashboard's Healthbook tab end to end: the timeline, health data, immunization and
 * share screens are opened and their forms filled as a user would. Each test checks both the views
 * and the records read back through stored. Data meant to look as if entered elsewhere is sent
 * straight to the server through asOtherPhone, which signs in once and keeps the token for the
 * rest of the test. Helpers find list rows by their visible text and gather a view tree's text.
 * Others pick spinner choices from their dialogs and reach popup menus through the window
 * manager's root views.
 */
package com.galvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.activity.DashboardActivity;
import com.galvovex.fragment.healthbook.ShareHealthBookFragment;
import com.galvovex.fragment.healthbook.healthdata.AddStatisticFragment;
import com.galvovex.fragment.healthbook.healthdata.ChartVisualFragments;
import com.galvovex.fragment.healthbook.healthdata.HealthDataListFragment;
import com.galvovex.fragment.healthbook.immunization.ImmunizationFormFragment;
import com.galvovex.fragment.healthbook.immunization.ImmunizationFragment;
import com.galvovex.fragment.healthbook.timeline.TimelineFragment;

import org.junit.Test;

import java.lang.reflect.Field;

public class HealthbookTest extends AppTest {

    /** Taps the row of a list whose text contains the label. */
    private static void tapRow(ListView list, String label) throws Exception {
        // The adapter may still be filling, so this waits until a matching row exists. It then
        // looks the row up again, since the wait does not keep the index.
        waitFor(() -> row(list, label) >= 0);
        int i = row(list, label);
        // The clicked view is a fresh one from the adapter, so the row need not be on screen. idle
        // then lets the click's handlers run.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        idle();
    }

    private static int row(ListView list, String label) {
        // Rows are read through the adapter, not the visible children, so off-screen rows are
        // found too. The first row whose text contains the label wins, and -1 means none did.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(list.getAdapter().getView(i, null, list)).contains(label)) return i;
        }
        return -1;
    }

    /** All the text shown in a view and its children. */
    private static String text(View v) {
        // Each TextView's text ends with a newline, so texts of neighbouring views never run
        // together into a false match. A view that is neither a TextView nor a group adds nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Opens the Healthbook tab and taps the menu entry at the position. */
    private <T extends Fragment> T openHealthbook(DashboardActivity dash, int entry, Class<T> expected) throws Exception {
        click(dash, R.id.dashboard_tab_healthbook);
        // Positions the tests use: 0 opens the timeline, 1 the health data list and 2 the
        // immunization grid.
        tapRow((RecyclerView) dash.findViewById(R.id.menuHealthBook), entry);
        return waitForPage(dash, expected);
    }

    /** Signs up as the app's sign-up screen does, with a contact and an emergency contact, and logs in. */
    private DashboardActivity newPatient(String name) throws Exception {
        // The profile starts at a weight of 60, so a later switch of the stored weight to one of
        // the readings can be seen.
        createAccount(name, "secret123", "profile[sex]", "female", "profile[weight]", "60", "profile[height]", "165");
        return logIn(name, "secret123");
    }

    /** Calls the server as the account's other phone would, signing in once. */
    private void asOtherPhone(String user, String method, String path, String json) throws Exception {
        // The token is kept in a field, so only the first call signs in. On later calls the given
        // user is not used.
        if (token == null) {
            token = api("POST", "/sessions", null, "{\"identifier\":\"" + user + "\",\"password\":\"secret123\"}")
                    .getAsJsonObject().get("token").getAsString();
        }
        api(method, path, token, json);
    }

    /**
     * Null until the first asOtherPhone call. JUnit builds a new instance for each test, so each
     * test signs in afresh.
     */
    private String token;

    /** A weight reading of an hour ago, sent by the account's other phone. */
    private void weightFromOtherPhone(String user, String value) throws Exception {
        // The reading is dated an hour back and written with its zone offset, and the value
        // travels as a JSON string.
        String time = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new java.util.Date(System.currentTimeMillis() - 3600000));
        asOtherPhone(user, "POST", "/statistics/batch", "{\"statistics\":[{\"profile_id\":1,\"chart_info_id\":\"6\",\"name_en\":\"Weight\","
                + "\"name_id\":\"Berat Badan\",\"value\":\"" + value + "\",\"value_unit\":\"kg\",\"classification\":\"general\",\"time\":\"" + time + "\"}]}");
    }

    /** Opens a form spinner and picks the choice at the position. */
    private static void pick(com.galvovex.view.CustomSpinnerWithoutHeader spinner, int position) throws Exception {
        // The spinner opens a dialog listing its choices. idle lets the dialog show before the
        // tap, and lets the pick take effect after it.
        spinner.performClick();
        idle();
        ListView choices = dialog().findViewById(R.id._lsvw_11);
        choices.performItemClick(choices.getAdapter().getView(position, null, choices), position, position);
        idle();
    }

    /** Health data "+", pick the types, fill their values in order, date them, submit. */
    private void addReadings(DashboardActivity dash, java.util.Date date, String... typesAndValues) throws Exception {
        // Waiting for the list page makes sure the add button tapped next belongs to it.
        HealthDataListFragment list = waitForPage(dash, HealthDataListFragment.class);
        click(dash, R.id.base_btn_add);
        // The wait covers the dialog showing and its done button existing, not just the dialog
        // being created.
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.done_btn) != null);
        Dialog filter = dialog();
        // Arguments alternate type and value. For each type, its first letter is typed to narrow
        // the filter, and then the row containing the full label is tapped.
        for (int i = 0; i < typesAndValues.length; i += 2) {
            ((EditText) filter.findViewById(R.id.add_chart_type_text)).setText(typesAndValues[i].substring(0, 1));
            tapRow((ListView) filter.findViewById(R.id._lsvw_11), typesAndValues[i]);
        }
        filter.findViewById(R.id.done_btn).performClick();
        AddStatisticFragment add = waitForPage(dash, AddStatisticFragment.class);
        ViewGroup form = add.getView().findViewById(R.id.add_statistic_form_layout);
        // Values sit at odd indices and fill the form's rows in the order the types were picked:
        // index 1 goes to row 0, index 3 to row 1.
        for (int i = 1; i < typesAndValues.length; i += 2) {
            ((EditText) form.getChildAt(i / 2).findViewById(R.id.value_edit_text)).setText(typesAndValues[i]);
        }
        ((com.galvovex.view.DateInput) add.getView().findViewById(R.id.add_statistic_input_date)).setDate(date);
        // A single date, set above, covers every reading in this submit.
        click(dash, R.id.add_statistic_btn_submit);
    }

    /** The list of the newest popup menu on screen. */
    private static ListView popupList() throws Exception {
        // Popup menus live in their own windows outside the activity's views. The window manager's
        // private list of root views is therefore read by reflection.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field f = global.getClass().getDeclaredField("mViews");
        f.setAccessible(true);
        java.util.List<?> roots = (java.util.List<?>) f.get(global);
        // The walk starts at the last root, so the newest window wins. Its first ListView is taken
        // as the menu, and null means no list was found in any window.
        for (int r = roots.size() - 1; r >= 0; r--) {
            ListView list = find((View) roots.get(r), ListView.class);
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Deletes the reading at the position of the chart's list through its row menu and the confirmation. */
    private void deleteReading(ChartVisualFragments chart, int position) throws Exception {
        RecyclerView readings = chart.getView().findViewById(R.id.chart_visual_recyclerview);
        // The RecyclerView binds its holders later, so the test waits until the row at the
        // position exists.
        waitFor(() -> readings.findViewHolderForAdapterPosition(position) != null);
        readings.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.chart_visual_elemen_more).performClick();
        idle();
        ListView menu = popupList();
        // The first menu entry starts the delete, and the confirmation dialog's left button
        // accepts it.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        idle();
        waitFor(() -> dialog().findViewById(R.id.loading_dialog_left_button) != null);
        dialog().findViewById(R.id.loading_dialog_left_button).performClick();
        idle();
    }

    @Test
    public void healthbookMenuOpensItsScreens() throws Exception {
        DashboardActivity dash = newUser("hanna");
        openHealthbook(dash, 0, TimelineFragment.class);
        // While a Healthbook page is open the bottom menu is hidden, and going back shows it
        // again.
        assertEquals(View.GONE, dash.findViewById(R.id.dashboard_bottom_menu).getVisibility());
        dash.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, dash.findViewById(R.id.dashboard_bottom_menu).getVisibility());
        openHealthbook(dash, 2, ImmunizationFragment.class);
    }

    @Test
    public void addedReadingIsStoredAndItsChartOpens() throws Exception {
        DashboardActivity dash = newUser("hanna");
        openHealthbook(dash, 1, HealthDataListFragment.class);
        // Dating the reading three days back checks that the screens show the chosen date, not the
        // time of entry.
        java.util.Date threeDaysAgo = new java.util.Date(System.currentTimeMillis() - 3 * 86400000L);
        addReadings(dash, threeDaysAgo, "Weight", "71.5");
        ChartVisualFragments chart = waitForPage(dash, ChartVisualFragments.class);
        assertEquals("71.5", ((TextView) chart.getView().findViewById(R.id.chart_visual_value)).getText().toString());
        assertTrue(stored("statistics").toString().contains("\"value\":\"71.5\""));
        // The chart writes the date in a long form, while the list and timeline use a short one
        // with an abbreviated month. Both follow the default locale.
        waitFor(() -> text(chart.getView()).contains(new java.text.SimpleDateFormat("dd MMMM yyyy").format(threeDaysAgo)));
        String day = new java.text.SimpleDateFormat("MMM dd',' yyyy").format(threeDaysAgo);
        dash.onBackPressed();
        HealthDataListFragment list = waitForPage(dash, HealthDataListFragment.class);
        // The list row joins value and unit and shows the classification text of the reading.
        assertTrue(text(list.getView()).contains("71.5 kg"));
        assertTrue(text(list.getView()).contains(day));
        assertTrue(text(list.getView()).contains(dash.getString(R.string.general)));
        dash.onBackPressed();
        idle();
        TimelineFragment timeline = openHealthbook(dash, 0, TimelineFragment.class);
        ListView days = timeline.getView().findViewById(R.id.timelineList);
        waitFor(() -> days.getChildCount() > 0);
        // As the only entry, the reading's day is the timeline's first group.
        assertTrue(text(days.getChildAt(0)).contains(day));
    }

    @Test
    public void deletingTheNewestWeightSetsTheProfileToTheNextOne() throws Exception {
        DashboardActivity dash = newPatient("hanna");
        openHealthbook(dash, 1, HealthDataListFragment.class);
        addReadings(dash, new java.util.Date(), "Weight", "70");
        ChartVisualFragments first = waitForPage(dash, ChartVisualFragments.class);
        // From the chart, add goes straight to the form with the type already set, so the form has
        // a single value field.
        click(dash, R.id.base_btn_add);
        AddStatisticFragment add = waitForPage(dash, AddStatisticFragment.class);
        ((EditText) add.getView().findViewById(R.id.value_edit_text)).setText("72");
        click(dash, R.id.add_statistic_btn_submit);
        // Submitting opens a new chart page. The wait makes sure it is a different instance and
        // resumed before its list is read.
        waitFor(() -> page(dash) != first && page(dash) instanceof ChartVisualFragments && page(dash).isResumed());
        ChartVisualFragments chart = (ChartVisualFragments) page(dash);
        RecyclerView readings = chart.getView().findViewById(R.id.chart_visual_recyclerview);
        assertEquals(2, readings.getAdapter().getItemCount());
        // Position 0 holds the newest reading, 72. Once it is gone, the profile's weight falls
        // back to 70, the reading that is left.
        deleteReading(chart, 0);
        waitFor(() -> readings.getAdapter().getItemCount() == 1 && stored("profiles").toString().contains("\"weight\":\"70\""));
        // Afterwards the stored statistics carry a deleted marker.
        assertTrue(stored("statistics").toString().contains("deleted"));
    }

    @Test
    public void healthbookIsSharedWithAConnectedDoctor() throws Exception {
        DashboardActivity dash = newUser("hanna");
        // Links profile 1 with clinic 201 on the server, with no token, so the share form has a
        // doctor to offer.
        api("POST", "/stub/connections", null, "{\"profile_id\":1,\"clinic_id\":201}");
        click(dash, R.id.dashboard_tab_healthbook);
        click(dash, R.id.actionbar_right_icon);
        ShareHealthBookFragment share = waitForPage(dash, ShareHealthBookFragment.class);
        View v = share.getView();
        // The doctor form becomes visible only after the connections arrive.
        waitFor(() -> v.findViewById(R.id.formShareDataDoctor).getVisibility() == View.VISIBLE);
        v.findViewById(R.id.switchClinic).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.layoutDoctor).getVisibility());
        // Category position 1 is immunization, as the alert and the stored share both show. Doctor
        // position 0 is the clinic linked above, whose id the share stores.
        pick(v.findViewById(R.id.category_name_doctor), 1);
        pick(v.findViewById(R.id.doctor_name), 0);
        v.findViewById(R.id.share_btn_done_doctor).performClick();
        waitFor(() -> dialog().findViewById(R.id.btn_yes_dialog) != null);
        // The share ends in a dialog whose message begins with the chosen category's name.
        assertTrue(alert().startsWith("Immunization"));
        assertTrue(stored("health_book_shares").toString().contains("\"category\":\"immunization\""));
        assertTrue(stored("health_book_shares").toString().contains("\"clinic_id\":201"));
    }

    @Test
    public void chartIsSharedWithAConnectedDoctor() throws Exception {
        DashboardActivity dash = newUser("hanna");
        api("POST", "/stub/connections", null, "{\"profile_id\":1,\"clinic_id\":202}");
        // the Doctors tab's doctor list stores the profile's doctors
        click(dash, R.id.dashboard_tab_doctors);
        ((android.widget.TabHost) dash.findViewById(R.id.tabHost)).setCurrentTab(1);
        // Three rows in the doctor list show that the profile's doctors have loaded and been
        // stored before the chart is shared.
        waitFor(() -> rows(dash.getWindow().getDecorView(), R.id.doctor_list).size() == 3);
        openHealthbook(dash, 1, HealthDataListFragment.class);
        addReadings(dash, new java.util.Date(), "Weight", "71.5");
        waitForPage(dash, ChartVisualFragments.class);
        click(dash, R.id.actionbar_right_icon);
        // The chart's share icon offers a doctor option. Tapping the selector's first row shares
        // at once.
        tap(dialog().findViewById(R.id.share_doctor_layout));
        ((ListView) dialog().findViewById(R.id.doctor_selector_listview)).performItemClick(null, 0, 0);
        assertTrue(alert().endsWith("budi@bandungfamily.example"));
        // The clinic id, sent as a number, comes back in the share as the string provider_id.
        assertTrue(stored("shares").toString().contains("\"provider_id\":\"202\""));
    }

    @Test
    public void timelinePullsNewEntriesAndOpensTheirDetail() throws Exception {
        DashboardActivity dash = newUser("hanna");
        TimelineFragment timeline = openHealthbook(dash, 0, TimelineFragment.class);
        // The reading reaches the server after the timeline has loaded, so only the refresh can
        // bring it in.
        weightFromOtherPhone("hanna", "68");
        ((com.cjj.MaterialRefreshLayout) timeline.getView().findViewById(R.id.refresh)).autoRefresh();
        ListView days = timeline.getView().findViewById(R.id.timelineList);
        // The refresh counts as done once the latest toast reads Updated and at least one day
        // group is laid out.
        waitFor(() -> days.getChildCount() > 0 && "Updated".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(text(days.getChildAt(0)).contains("Weight"));
        // A day's entries sit in a nested list inside the group's row. Tapping the first one opens
        // that reading's chart.
        ListView entries = find(days.getChildAt(0), com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView.class);
        entries.performItemClick(entries.getAdapter().getView(0, null, entries), 0, 0);
        ChartVisualFragments chart = waitForPage(dash, ChartVisualFragments.class);
        assertEquals("68", ((TextView) chart.getView().findViewById(R.id.chart_visual_value)).getText().toString());
    }

    @Test
    public void timelineDayListsEachTypeEnteredThatDay() throws Exception {
        DashboardActivity dash = newUser("hanna");
        TimelineFragment timeline = openHealthbook(dash, 0, TimelineFragment.class);
        weightFromOtherPhone("hanna", "68");
        // A weight and an allergy arrive on the same day, so one day group must name both kinds.
        asOtherPhone("hanna", "POST", "/profiles/1/allergies", "{\"name\":\"Peanut\",\"category_name\":\"food\"}");
        ((com.cjj.MaterialRefreshLayout) timeline.getView().findViewById(R.id.refresh)).autoRefresh();
        ListView days = timeline.getView().findViewById(R.id.timelineList);
        waitFor(() -> days.getChildCount() > 0 && "Updated".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        String today = "";
        // Every group is read through the adapter, so the check does not depend on which rows are
        // laid out. The gathered text doubles as the failure message.
        for (int i = 0; i < days.getAdapter().getCount(); i++) today += text(days.getAdapter().getView(i, null, days));
        assertTrue(today, today.contains("Allergy") && today.contains("Health Data"));
    }

    @Test
    public void timelinePagesJoinADayThatRunsOverThem() throws Exception {
        DashboardActivity dash = newUser("hilda");
        // 60 weights yesterday and 60 three days ago: the first page of 100 ends inside the older day
        StringBuilder batch = new StringBuilder();
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        for (int i = 0; i < 120; i++) {
            java.util.Calendar at = java.util.Calendar.getInstance();
            // Readings 0 to 59 fall yesterday and 60 to 119 three days ago. All start at hour 10
            // with the minute set to i % 60, so times within a day differ, and values cycle from
            // 60 to 69.
            at.add(java.util.Calendar.DAY_OF_MONTH, i < 60 ? -1 : -3);
            at.set(java.util.Calendar.HOUR_OF_DAY, 10);
            at.set(java.util.Calendar.MINUTE, i % 60);
            batch.append(i == 0 ? "" : ",").append("{\"profile_id\":1,\"chart_info_id\":\"6\",\"name_en\":\"Weight\",\"name_id\":\"Berat Badan\",")
                    .append("\"value\":\"").append(60 + i % 10).append("\",\"value_unit\":\"kg\",\"classification\":\"general\",")
                    .append("\"time\":\"").append(format.format(at.getTime())).append("\"}");
        }
        asOtherPhone("hilda", "POST", "/statistics/batch", "{\"statistics\":[" + batch + "]}");
        TimelineFragment timeline = openHealthbook(dash, 0, TimelineFragment.class);
        ((com.cjj.MaterialRefreshLayout) timeline.getView().findViewById(R.id.refresh)).autoRefresh();
        ListView days = timeline.getView().findViewById(R.id.timelineList);
        // The first page stops at 100 entries: 60 from yesterday and 40 from the older day.
        waitFor(() -> entries(days) == 100);
        // scrolled to the end, the next page loads
        days.setSelection(days.getAdapter().getCount() - 1);
        // The second page adds the older day's last 20. The group count stays at 2, so those
        // entries joined the existing group instead of starting a third.
        waitFor(() -> entries(days) == 120);
        assertEquals(2, days.getAdapter().getCount());
    }

    /** The count of entries in all the timeline's day groups. */
    private static int entries(ListView days) {
        int entries = 0;
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            // Each adapter item is one day group, and its children are that day's entries.
            entries += ((com.galvovex.model.TimelineGroupModel) days.getAdapter().getItem(i)).getChild().size();
        }
        return entries;
    }

    @Test
    public void selectedHealthDataIsSharedByEmail() throws Exception {
        DashboardActivity dash = newUser("hanna");
        weightFromOtherPhone("hanna", "68");
        HealthDataListFragment list = openHealthbook(dash, 1, HealthDataListFragment.class);
        ListView rows = list.getView().findViewById(R.id.swipe_target);
        // The single reading sent from the other phone shows as one row.
        waitFor(() -> rows.getAdapter().getCount() == 1);
        // Select mode comes first, so the row tap marks the row instead of opening its chart.
        click(dash, R.id.actionbar_select_btn);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        click(dash, R.id.actionbar_select_share);
        waitFor(() -> dialog().findViewById(R.id.share_mail_layout) != null);
        dialog().findViewById(R.id.share_mail_layout).performClick();
        idle();
        android.app.AlertDialog ask = (android.app.AlertDialog) dialog();
        // The mail option asks for the recipient in an AlertDialog whose only text field takes the
        // address.
        find(ask.getWindow().getDecorView(), EditText.class).setText("dr.sari@mail.example");
        ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(alert().endsWith("dr.sari@mail.example"));
        assertTrue(stored("shares").toString().contains("\"recipient\":\"dr.sari@mail.example\""));
    }

    @Test
    public void immunizationGridShowsTakenDoses() throws Exception {
        DashboardActivity dash = newUser("hanna");
        // A dose is closed on the server, with a date and a doctor, before the grid loads.
        asOtherPhone("hanna", "PUT", "/immunizations/1/1", "{\"status\":\"Close\",\"date_taken\":\"2026-01-05 09:00:00\",\"doctor\":\"dr. Sari\"}");
        ImmunizationFragment grid = openHealthbook(dash, 2, ImmunizationFragment.class);
        RecyclerView cells = grid.getView().findViewById(R.id.rvDailyHistory);
        waitFor(() -> cells.getAdapter() != null && cells.findViewHolderForAdapterPosition(16) != null);
        // Position 2 is a header cell, and 15 is the dose closed above, shown with an image.
        // Position 16 has no image.
        assertEquals("Campak", ((TextView) cells.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tvHeader)).getText());
        assertTrue(((android.widget.ImageView) cells.findViewHolderForAdapterPosition(15).itemView.findViewById(R.id.ivContent)).getDrawable() != null);
        assertTrue(((android.widget.ImageView) cells.findViewHolderForAdapterPosition(16).itemView.findViewById(R.id.ivContent)).getDrawable() == null);
        // scrolled to the last doses and back, the cells are bound again and still read the same
        cells.scrollBy(10000, 0);
        idle();
        cells.scrollBy(-10000, 0);
        idle();
        // The scroll rebinds recycled holders. Each cell must set or clear its own image to read
        // the same as before.
        assertEquals("Campak", ((TextView) cells.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tvHeader)).getText());
        assertTrue(((android.widget.ImageView) cells.findViewHolderForAdapterPosition(15).itemView.findViewById(R.id.ivContent)).getDrawable() != null);
        assertTrue(((android.widget.ImageView) cells.findViewHolderForAdapterPosition(16).itemView.findViewById(R.id.ivContent)).getDrawable() == null);
    }

    @Test
    public void recordedImmunizationDoseIsStoredAndChecked() throws Exception {
        DashboardActivity dash = newUser("hanna");
        ImmunizationFragment grid = openHealthbook(dash, 2, ImmunizationFragment.class);
        RecyclerView cells = grid.getView().findViewById(R.id.rvDailyHistory);
        waitFor(() -> cells.getAdapter() != null && cells.findViewHolderForAdapterPosition(15) != null);
        // Tapping the image cell of a dose not yet taken opens the form that records it.
        cells.findViewHolderForAdapterPosition(15).itemView.findViewById(R.id.ivContent).performClick();
        ImmunizationFormFragment form = waitForPage(dash, ImmunizationFormFragment.class);
        ((com.galvovex.view.DateInput) form.getView().findViewById(R.id.immunization_date)).setDate(new java.util.Date());
        ((EditText) form.getView().findViewById(R.id.input_doctor_name)).setText("dr. Sari");
        click(dash, R.id.save_btn);
        // Saving returns to a new grid instance. Its list is looked up again, and the test waits
        // until the cell's image appears.
        ImmunizationFragment back = waitForPage(dash, ImmunizationFragment.class);
        RecyclerView again = back.getView().findViewById(R.id.rvDailyHistory);
        waitFor(() -> again.findViewHolderForAdapterPosition(15) != null
                && ((android.widget.ImageView) again.findViewHolderForAdapterPosition(15).itemView.findViewById(R.id.ivContent)).getDrawable() != null);
        assertTrue(stored("vaccines").toString().contains("\"doctor\":\"dr. Sari\""));
    }

    @Test
    public void healthDataFormsRefuseEmptyChoicesAndValues() throws Exception {
        DashboardActivity dash = newUser("hanna");
        openHealthbook(dash, 1, HealthDataListFragment.class);
        click(dash, R.id.actionbar_select_btn);
        click(dash, R.id.actionbar_select_share);
        // In select mode with nothing chosen, share stops at an alert.
        assertEquals(dash.getString(R.string.error_empty_selection), alert());
        // Cancel leaves select mode so that add can be tapped next.
        click(dash, R.id.actionbar_cancel_text);

        click(dash, R.id.base_btn_add);
        waitFor(() -> dialog().findViewById(R.id.done_btn) != null);
        Dialog filter = dialog();
        // Done with no type chosen only shows a toast and keeps the filter open, so the same
        // dialog is used again below.
        filter.findViewById(R.id.done_btn).performClick();
        assertEquals(dash.getString(R.string.please_select_one_statistics), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) filter.findViewById(R.id.add_chart_type_text)).setText("W");
        tapRow((ListView) filter.findViewById(R.id._lsvw_11), "Weight");
        filter.findViewById(R.id.done_btn).performClick();
        waitForPage(dash, AddStatisticFragment.class);
        // Submitting with the value left empty brings an alert and stores no statistic.
        click(dash, R.id.add_statistic_btn_submit);
        assertEquals(dash.getString(R.string.alert_completes), alert());
        assertEquals("[]", stored("statistics").toString());
    }

    @Test
    public void shareAndImmunizationFormsMarkTheirRequiredFields() throws Exception {
        DashboardActivity dash = newUser("hanna");
        api("POST", "/stub/connections", null, "{\"profile_id\":1,\"clinic_id\":201}");
        click(dash, R.id.dashboard_tab_healthbook);
        click(dash, R.id.actionbar_right_icon);
        View share = waitForPage(dash, ShareHealthBookFragment.class).getView();
        waitFor(() -> share.findViewById(R.id.formShareDataDoctor).getVisibility() == View.VISIBLE);
        share.findViewById(R.id.switchClinic).performClick();
        // Only the doctor is picked, so the category alone must be flagged.
        pick(share.findViewById(R.id.doctor_name), 0);
        share.findViewById(R.id.share_btn_done_doctor).performClick();
        TextView categoryError = share.findViewById(R.id.category_name_doctor).findViewById(R.id.spinner_label_error);
        TextView doctorError = share.findViewById(R.id.doctor_name).findViewById(R.id.spinner_label_error);
        assertEquals(dash.getString(R.string.required_field), categoryError.getText().toString());
        assertEquals("", doctorError.getText().toString());

        dash.onBackPressed();
        idle();
        ImmunizationFragment grid = openHealthbook(dash, 2, ImmunizationFragment.class);
        RecyclerView cells = grid.getView().findViewById(R.id.rvDailyHistory);
        waitFor(() -> cells.getAdapter() != null && cells.findViewHolderForAdapterPosition(15) != null);
        cells.findViewHolderForAdapterPosition(15).itemView.findViewById(R.id.ivContent).performClick();
        ImmunizationFormFragment form = waitForPage(dash, ImmunizationFormFragment.class);
        // With no doctor name, save puts the error on the field's input layout and keeps the form
        // on screen. No dose is closed, and no share was stored earlier either.
        click(dash, R.id.save_btn);
        assertEquals(dash.getString(R.string.required_doctor_name),
                ((android.support.design.widget.TextInputLayout) form.getView().findViewById(R.id.doctor_name)).getError().toString());
        assertTrue(page(dash) == form);
        assertTrue(!stored("vaccines").toString().contains("Close"));
        assertEquals("[]", stored("health_book_shares").toString());
    }

    @Test
    public void readingDeletedElsewhereShowsTheServerErrorAndStays() throws Exception {
        DashboardActivity dash = newUser("hanna");
        weightFromOtherPhone("hanna", "68");
        HealthDataListFragment list = openHealthbook(dash, 1, HealthDataListFragment.class);
        ListView rows = list.getView().findViewById(R.id.swipe_target);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        ChartVisualFragments chart = waitForPage(dash, ChartVisualFragments.class);
        // The reading is removed on the server while its chart is open here.
        asOtherPhone("hanna", "DELETE", "/statistics/1", null);
        deleteReading(chart, 0);
        // The alert is the failure text, a space, then what the server returned. The chart still
        // holds its one reading.
        assertTrue(alert().startsWith(dash.getString(R.string.failed_delete_data) + " "));
        RecyclerView readings = chart.getView().findViewById(R.id.chart_visual_recyclerview);
        assertEquals(1, readings.getAdapter().getItemCount());
    }
}
