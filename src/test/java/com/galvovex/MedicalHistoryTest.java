/*
 * Drives the medical-history and nearby healthbook pages under a test runtime, checking both what
 * the views show and what the test server's store holds. Each test starts from a fresh user or
 * login, moves through the app by tapping menu rows, and fills forms. It then waits for the list
 * adapters and the server store to agree before asserting. The dialog helpers are shared: choose
 * picks from a choice dialog, menu finds an item in the overflow popup, confirm taps the yes
 * button, and live hides records the server marks as deleted. Most tests follow the same order:
 * add, list, select-mode delete, open the detail page, edit from its menu, then delete from its
 * menu.
 */
package com.galvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.galvovex.activity.DashboardActivity;
import com.galvovex.database.Vaccine;
import com.galvovex.entities.VaccineEntity;
import com.galvovex.fragment.healthbook.doctorvisit.AddEventFragment;
import com.galvovex.fragment.healthbook.doctorvisit.DoctorVisitFragment;
import com.galvovex.fragment.healthbook.immunization.ImmunizationFormFragment;
import com.galvovex.fragment.healthbook.immunization.ImmunizationFragment;
import com.galvovex.fragment.healthbook.medicalhistory.AllergyListFragment;
import com.galvovex.fragment.healthbook.medicalhistory.MedicalHistoryFragment;
import com.galvovex.fragment.healthbook.medicalhistory.MedicationListFragment;
import com.galvovex.fragment.healthbook.medicalhistory.SurgeryListFragment;
import com.galvovex.fragment.healthbook.medicalhistory.detail.SurgeryDetailFragment;
import com.galvovex.fragment.healthbook.medicalhistory.form.AddSurgeryFragment;
import com.galvovex.fragment.healthbook.medicalhistory.detail.MedicationDetailFragments;
import com.galvovex.fragment.healthbook.medicalhistory.form.AddMedicationFragment;
import com.galvovex.fragment.healthbook.timeline.EditEventFragment;
import com.galvovex.fragment.healthbook.timeline.JournalDetailFragment;
import com.galvovex.fragment.healthbook.timeline.TimelineFragment;
import com.galvovex.fragment.healthbook.timeline.VaccineDetailFragments;
import com.galvovex.fragment.healthbook.timeline.VaccineEditFragments;
import com.galvovex.model.BaseListModel;
import com.galvovex.model.TimelineChildModel;
import com.galvovex.model.TimelineGroupModel;
import com.galvovex.fragment.healthbook.medicalhistory.detail.AllergyDetailFragments;
import com.galvovex.fragment.healthbook.medicalhistory.form.ManageAllergyFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Uses the navigation, waiting and typing helpers and the test server it inherits; each test
 * builds its own user, so no state carries across tests.
 */
public class MedicalHistoryTest extends AppTest {

    /** Healthbook tab → Medical history → the entry at the position. */
    private static void openHistory(DashboardActivity dash, int entry) throws Exception {
        // Position 4 of the healthbook menu opens medical history; the entry row is then used as 0
        // for allergies, 1 for medications and 2 for surgeries.
        click(dash, R.id.dashboard_tab_healthbook);
        tapRow((RecyclerView) dash.findViewById(R.id.menuHealthBook), 4);
        // The wait is needed because the medical history menu exists only once its page is shown.
        waitForPage(dash, MedicalHistoryFragment.class);
        tapRow((RecyclerView) dash.findViewById(R.id.menuMedicalHistory), entry);
    }

    /** Opens a spinner-like field's choice dialog and taps the choice with this text. */
    private static void choose(View spinner, String text) {
        spinner.performClick();
        idle();
        // The idle call before this lets the dialog open, so its list of choices can be found.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id._lsvw_11);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares with equals against the adapter item itself, so a choice matches only when
            // the item equals the text exactly, case included.
            if (text.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Failing here keeps an unfilled form from turning into a confusing validation failure
        // later in the test.
        throw new AssertionError("no choice " + text);
    }

    /** Taps the overflow icon of a detail page and the menu item. */
    private static void menu(DashboardActivity dash, int itemId) {
        dash.getActionBarRightView().performClick();
        idle();
        // the popup is the newest window holding a list of menu items (a toast may be newer)
        String[] roots = WindowManagerGlobal.getInstance().getViewRootNames();
        // Walks from the last registered root towards the first, and in each root searches only
        // its first ListView.
        for (int r = roots.length - 1; r >= 0; r--) {
            ListView list = find(WindowManagerGlobal.getInstance().getRootView(roots[r]), ListView.class);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                // Items that are not MenuItem objects are skipped, so a list in another window
                // cannot match by position alone.
                if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId) {
                    list.performItemClick(null, i, i);
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no menu item");
    }

    /** Taps the confirming button of the open yes/no dialog. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is searched, so this must run right after the action that opened
        // the yes/no dialog.
        dialog.findViewById(R.id.deprecated_btn_update).performClick();
        idle();
    }

    /**
     * Builds a real row view for the position and passes it to performItemClick, so a listener
     * that reads the clicked view gets one; idle then lets the resulting page change or request
     * run.
     */
    private static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /**
     * Returns a collection's records minus those whose resource_status is "deleted", so a record
     * the app removed counts as gone even while the store still keeps it.
     */
    private List<JsonObject> live(String collection) {
        return server.store.all(collection).stream()
                .filter(o -> !"deleted".equals(o.get("resource_status").getAsString())).collect(Collectors.toList());
    }

    /**
     * Two allergies are added; one is removed in select mode, and the other is opened, edited and
     * then deleted from its detail page.
     */
    @Test
    public void allergiesAddListDetailEditDelete() throws Exception {
        DashboardActivity dash = newUser("amy");
        openHistory(dash, 0);
        AllergyListFragment list = waitForPage(dash, AllergyListFragment.class);

        // Each pass opens an empty form from the list and returns to the list, so both allergies
        // take the same add path.
        for (String name : new String[]{"Peanuts", "Penicillin"}) {
            click(dash, R.id.base_btn_add);
            ManageAllergyFragment form = waitForPage(dash, ManageAllergyFragment.class);
            choose(form.getView().findViewById(R.id.manage_allergy_spinner_name), name);
            type(dash, R.id.manage_allergy_input_reaction, "rash");
            click(dash, R.id.manage_allergy_btn_done);
            list = waitForPage(dash, AllergyListFragment.class);
        }
        ListView rows = list.getView().findViewById(R.id.swipe_target);
        // The list loads asynchronously, so the test waits for both rows before checking the
        // store.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals(2, live("allergies").size());
        // The first stored record is the first allergy added; its category comes from the chosen
        // name, since the test fills no category field.
        assertEquals("food", live("allergies").get(0).get("category_name").getAsString());

        // select mode: pick the first row and delete it
        dash.findViewById(R.id.actionbar_select_btn).performClick();
        // In select mode a tap marks the row instead of opening its detail page.
        tapRow(rows, 0);
        dash.findViewById(R.id.actionbar_select_delete).performClick();
        idle();
        confirm();
        // Waiting on both the store and the adapter checks that the delete reached the server and
        // that the list refreshed.
        waitFor(() -> live("allergies").size() == 1 && rows.getAdapter().getCount() == 1);

        tapRow(rows, 0);
        AllergyDetailFragments detail = waitForPage(dash, AllergyDetailFragments.class);
        // The title is kept for comparison after the edit, which changes only the reaction.
        String name = text(detail.getView(), R.id.base_detail_title_text);
        // The reaction typed as "rash" appears with a capital first letter on the detail page,
        // while the store keeps it lowercase, as the later "hives" check shows.
        assertEquals("Rash", text(detail.getView(), R.id.base_detail_info_text));

        menu(dash, R.id.menu_edit);
        waitForPage(dash, ManageAllergyFragment.class);
        type(dash, R.id.manage_allergy_input_reaction, "hives");
        click(dash, R.id.manage_allergy_btn_done);
        AllergyDetailFragments again = waitForPage(dash, AllergyDetailFragments.class);
        // Saving the edit reopens the detail page, whose text updates only after the save
        // completes.
        waitFor(() -> "Hives".equals(text(again.getView(), R.id.base_detail_info_text)));
        assertEquals(name, text(again.getView(), R.id.base_detail_title_text));
        assertEquals("hives", live("allergies").get(0).get("reaction").getAsString());

        // Deleting from the detail menu returns to the list, which must then be empty in both the
        // store and the adapter.
        menu(dash, R.id.menu_delete);
        confirm();
        AllergyListFragment after = waitForPage(dash, AllergyListFragment.class);
        waitFor(() -> live("allergies").isEmpty());
        ListView left = after.getView().findViewById(R.id.swipe_target);
        waitFor(() -> left.getAdapter().getCount() == 0);
    }

    /**
     * Covers name completion: typing a prefix fills suggestions, and the first one becomes the
     * drug. A second medication with only a name shows the other fields are optional.
     */
    @Test
    public void medicationsAddWithDrugCompletionListDetailOngoingEditDelete() throws Exception {
        DashboardActivity dash = newUser("mia");
        openHistory(dash, 1);
        MedicationListFragment list = waitForPage(dash, MedicationListFragment.class);

        click(dash, R.id.base_btn_add);
        AddMedicationFragment form = waitForPage(dash, AddMedicationFragment.class);
        AutoCompleteTextView name = dash.findViewById(R.id.record_add_medication_name_text);
        name.setText("Par");
        // Suggestions arrive asynchronously after the text changes, so the test waits for at least
        // one before reading it.
        waitFor(() -> name.getAdapter().getCount() > 0);
        String drug = (String) name.getAdapter().getItem(0);
        assertTrue(drug.startsWith("Paracetamol"));
        // The full suggestion is set as the name, so the stored name must equal it exactly.
        name.setText(drug);
        type(dash, R.id.record_add_frequency_text, "3");
        type(dash, R.id.record_add_dosage_text, "2");
        // The choice shown as "Tablet" is stored as "tablet" in dosage_unit.
        choose(form.getView().findViewById(R.id.record_add_dosage_type), "Tablet");
        click(dash, R.id.record_add_done_btn);
        list = waitForPage(dash, MedicationListFragment.class);

        click(dash, R.id.base_btn_add);
        waitForPage(dash, AddMedicationFragment.class);
        type(dash, R.id.record_add_medication_name_text, "Vitamin C");
        click(dash, R.id.record_add_done_btn);
        list = waitForPage(dash, MedicationListFragment.class);
        ListView rows = list.getView().findViewById(R.id.swipe_target);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        // The first stored record is taken to be the first medication, the one with dosage
        // details.
        JsonObject stored = live("medications").get(0);
        assertEquals(drug, stored.get("name").getAsString());
        assertEquals("tablet", stored.get("dosage_unit").getAsString());

        dash.findViewById(R.id.actionbar_select_btn).performClick();
        // Row order is not fixed, so the Vitamin C row is found by title: 0 if the first row's
        // title starts with "Vitamin", otherwise 1.
        int vitamin = ((BaseListModel) rows.getAdapter().getItem(0)).getTitle().startsWith("Vitamin") ? 0 : 1;
        tapRow(rows, vitamin);
        dash.findViewById(R.id.actionbar_select_delete).performClick();
        idle();
        confirm();
        // After this only the completed drug remains, so row 0 below opens it.
        waitFor(() -> live("medications").size() == 1 && rows.getAdapter().getCount() == 1);

        tapRow(rows, 0);
        MedicationDetailFragments detail = waitForPage(dash, MedicationDetailFragments.class);
        // The title begins with the drug name, a space, the dosage 2 and another space.
        assertTrue(text(detail.getView(), R.id.base_detail_title_text).startsWith(drug + " 2 "));
        // The content text stays hidden until the medication is marked ongoing, which the next
        // menu action does.
        assertEquals(View.GONE, detail.getView().findViewById(R.id.base_detail_content_text).getVisibility());
        menu(dash, R.id.menu_set_ongoing);
        waitFor(() -> detail.getView().findViewById(R.id.base_detail_content_text).getVisibility() == View.VISIBLE);
        // The server record's ongoing flag must also be true, not only the view.
        assertTrue(live("medications").get(0).get("ongoing").getAsBoolean());

        menu(dash, R.id.menu_edit);
        waitForPage(dash, AddMedicationFragment.class);
        type(dash, R.id.record_add_frequency_text, "1");
        click(dash, R.id.record_add_done_btn);
        MedicationDetailFragments again = waitForPage(dash, MedicationDetailFragments.class);
        // The info text begins with the frequency, so after the change from 3 to 1 it starts with
        // "1 ".
        waitFor(() -> text(again.getView(), R.id.base_detail_info_text).startsWith("1 "));
        // The frequency is stored as text, so it is compared with the string "1".
        assertEquals("1", live("medications").get(0).get("frequency").getAsString());

        menu(dash, R.id.menu_delete);
        confirm();
        MedicationListFragment after = waitForPage(dash, MedicationListFragment.class);
        waitFor(() -> live("medications").isEmpty());
        ListView left = after.getView().findViewById(R.id.swipe_target);
        // An empty adapter confirms that the list refreshed after the last delete.
        waitFor(() -> left.getAdapter().getCount() == 0);
    }

    /** Fills the surgery form, picking the date in the date dialog, and submits it. */
    private static void fillSurgery(DashboardActivity dash, String name, int year, int month, int day) {
        // Only the name comes from the caller; body, location, doctor and notes are the same for
        // every surgery, so later checks can rely on them.
        type(dash, R.id.tieName, name);
        dash.findViewById(R.id.tieDate).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so month 4 is May; with 2020 and day 6 this gives
        // 6 May 2020.
        picker.updateDate(year, month, day);
        // Pressing the positive button is what passes the picked date back to the form.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        type(dash, R.id.tieBody, "knee");
        type(dash, R.id.tieLocation, "City Hospital");
        type(dash, R.id.tieDoctor, "Dr. Bone");
        type(dash, R.id.tieNotes, "fine");
        // Submits without waiting; callers wait for the next page themselves.
        dash.findViewById(R.id.btnSubmit).performClick();
        idle();
    }

    /**
     * Two surgeries with the same date are added; one is removed from the list, and the other is
     * edited and then deleted from its detail page.
     */
    @Test
    public void surgeriesAddListDeleteDetailEdit() throws Exception {
        DashboardActivity dash = newUser("sam");
        openHistory(dash, 2);
        waitForPage(dash, SurgeryListFragment.class);
        for (String name : new String[]{"Appendectomy", "Arthroscopy"}) {
            click(dash, R.id.base_btn_add);
            waitForPage(dash, AddSurgeryFragment.class);
            // Year 2020, month 4 (May) and day 6 are stored as "06-05-2020", with the day before
            // the month.
            fillSurgery(dash, name, 2020, 4, 6);
            waitForPage(dash, SurgeryListFragment.class);
        }
        SurgeryListFragment list = waitForPage(dash, SurgeryListFragment.class);
        ListView rows = list.getView().findViewById(R.id.swipe_target);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        JsonObject stored = live("surgeries").get(0);
        // Confirms that the picker's zero-based month 4 became month 05.
        assertEquals("06-05-2020", stored.get("date").getAsString());
        assertEquals("Dr. Bone", stored.get("doctor").getAsString());

        dash.findViewById(R.id.actionbar_select_btn).performClick();
        // Both rows share a date, so their order is not assumed; the Appendectomy row is found by
        // title as 0 or 1.
        int first = ((BaseListModel) rows.getAdapter().getItem(0)).getTitle().equals("Appendectomy") ? 0 : 1;
        tapRow(rows, first);
        dash.findViewById(R.id.actionbar_select_delete).performClick();
        idle();
        confirm();
        waitFor(() -> live("surgeries").size() == 1 && rows.getAdapter().getCount() == 1);

        tapRow(rows, 0);
        SurgeryDetailFragment detail = waitForPage(dash, SurgeryDetailFragment.class);
        // The remaining row must be the Arthroscopy surgery, with the same day-month-year date on
        // its detail page.
        assertEquals("Arthroscopy", text(detail.getView(), R.id.base_detail_title_text));
        assertEquals("06-05-2020", text(detail.getView(), R.id.base_detail_date_text));

        menu(dash, R.id.menu_edit);
        waitForPage(dash, AddSurgeryFragment.class);
        // The edit form opens filled with the stored name, which the next line replaces.
        assertEquals("Arthroscopy", text(dash.findViewById(R.id.dashboard_content), R.id.tieName));
        type(dash, R.id.tieName, "Knee arthroscopy");
        dash.findViewById(R.id.btnSubmit).performClick();
        idle();
        SurgeryDetailFragment again = waitForPage(dash, SurgeryDetailFragment.class);
        // The renamed title appears only once the save completes and the detail page reloads.
        waitFor(() -> "Knee arthroscopy".equals(text(again.getView(), R.id.base_detail_title_text)));
        assertEquals("Knee arthroscopy", live("surgeries").get(0).get("name").getAsString());

        menu(dash, R.id.menu_delete);
        confirm();
        SurgeryListFragment after = waitForPage(dash, SurgeryListFragment.class);
        waitFor(() -> live("surgeries").isEmpty());
        ListView left = after.getView().findViewById(R.id.swipe_target);
        waitFor(() -> left.getAdapter().getCount() == 0);
    }

    /**
     * Position 5 of the healthbook menu is the doctor visit list. A visit is added, opened, shared
     * by e-mail, edited and deleted; then a second visit is deleted from the list beside a surgery
     * created through the API.
     */
    @Test
    public void doctorVisitAddListDetailShareEditDelete() throws Exception {
        DashboardActivity dash = newUser("dora");
        click(dash, R.id.dashboard_tab_healthbook);
        tapRow((RecyclerView) dash.findViewById(R.id.menuHealthBook), 5);
        waitForPage(dash, DoctorVisitFragment.class);

        click(dash, R.id.base_btn_add);
        AddEventFragment form = waitForPage(dash, AddEventFragment.class);
        // A visit type must be chosen before the form is accepted, as the empty-form test shows.
        choose(form.getView().findViewById(R.id.event_add_journal_type), "Doctor Consultation");
        type(dash, R.id.event_add_doctor_text, "House");
        type(dash, R.id.event_add_location_text, "Plainsboro");
        type(dash, R.id.event_add_description_text, "cough");
        click(dash, R.id.event_add_done_btn);
        DoctorVisitFragment list = waitForPage(dash, DoctorVisitFragment.class);
        ListView rows = list.getView().findViewById(R.id.swipe_target);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        // The list row shows the typed doctor name with "dr. " in front of it.
        assertEquals("dr. House", ((BaseListModel) rows.getAdapter().getItem(0)).getValues());
        JsonObject stored = live("events").get(0);
        // The chosen "Doctor Consultation" type is stored as the title "consultation".
        assertEquals("consultation", stored.get("title").getAsString());
        assertEquals("cough", stored.get("description").getAsString());

        tapRow(rows, 0);
        JournalDetailFragment detail = waitForPage(dash, JournalDetailFragment.class);
        // The description typed as "cough" appears with a capital first letter.
        waitFor(() -> text(detail.getView(), R.id.base_detail_content_text).contains("Cough"));
        assertEquals("Doctor Consultation", text(detail.getView(), R.id.base_detail_title_text));
        assertTrue(text(detail.getView(), R.id.base_detail_info_text).contains("House"));

        menu(dash, R.id.menu_share);
        // Tapping the mail option of the share dialog opens a second dialog that asks for the
        // address.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_mail_layout).performClick();
        idle();
        // The address dialog is an AlertDialog whose first EditText takes the recipient; its
        // positive button sends the share.
        android.app.AlertDialog mail = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        find(mail.getWindow().getDecorView(), EditText.class).setText("gp@mail.example");
        mail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The share is checked in the server's shares store rather than in the app.
        waitFor(() -> !server.store.all("shares").isEmpty());
        assertEquals("gp@mail.example", server.store.all("shares").get(0).get("recipient").getAsString());

        menu(dash, R.id.menu_edit);
        waitForPage(dash, EditEventFragment.class);
        type(dash, R.id.event_add_description_text, "cough and fever");
        click(dash, R.id.event_add_done_btn);
        JournalDetailFragment again = waitForPage(dash, JournalDetailFragment.class);
        // After the edit, the detail content shows the new description with its first letter
        // capitalized.
        waitFor(() -> text(again.getView(), R.id.base_detail_content_text).contains("Cough and fever"));
        assertEquals("cough and fever", live("events").get(0).get("description").getAsString());

        menu(dash, R.id.menu_delete);
        confirm();
        DoctorVisitFragment after = waitForPage(dash, DoctorVisitFragment.class);
        waitFor(() -> live("events").isEmpty());
        ListView left = after.getView().findViewById(R.id.swipe_target);
        waitFor(() -> left.getAdapter().getCount() == 0);

        // A visit deleted from the list, beside a surgery.
        apiAsUser("POST", "/surgeries", "{\"profile_id\":" + stored.get("profile_id").getAsInt() + ",\"name\":\"Appendectomy\"}");
        // The surgery above belongs to the same profile as the deleted visit. This new visit gets
        // only a type and a description, so doctor and location are optional.
        click(dash, R.id.base_btn_add);
        choose(waitForPage(dash, AddEventFragment.class).getView().findViewById(R.id.event_add_journal_type), "Doctor Consultation");
        type(dash, R.id.event_add_description_text, "rash");
        click(dash, R.id.event_add_done_btn);
        ListView visits = waitForPage(dash, DoctorVisitFragment.class).getView().findViewById(R.id.swipe_target);
        waitFor(() -> visits.getAdapter().getCount() == 1);
        dash.findViewById(R.id.actionbar_select_btn).performClick();
        // In select mode this tap marks the visit instead of opening it.
        tapRow(visits, 0);
        dash.findViewById(R.id.actionbar_select_delete).performClick();
        idle();
        confirm();
        waitFor(() -> live("events").isEmpty());
        // Deleting the visit must leave the same profile's surgery untouched.
        assertEquals("Appendectomy", live("surgeries").get(0).get("name").getAsString());
    }

    /** Taps the timeline row of the record kept in this table. */
    private static void tapTimeline(TimelineFragment timeline, String table) throws Exception {
        ListView groups = timeline.getView().findViewById(R.id.timelineList);
        // The timeline fills asynchronously, so this first waits until some group holds a child
        // from the given table.
        waitFor(() -> {
            for (int i = 0; i < groups.getAdapter().getCount(); i++) {
                for (TimelineChildModel child : ((TimelineGroupModel) groups.getAdapter().getItem(i)).getChild()) {
                    if (table.equals(child.getTable())) {
                        return true;
                    }
                }
            }
            return false;
        });
        // The first matching child is then located as child j of group i.
        for (int i = 0; i < groups.getAdapter().getCount(); i++) {
            List<TimelineChildModel> children = ((TimelineGroupModel) groups.getAdapter().getItem(i)).getChild();
            for (int j = 0; j < children.size(); j++) {
                if (table.equals(children.get(j).getTable())) {
                    // Group rows are built fresh through the adapter. Inside each, the view whose
                    // id equals the group's id holds a nested ListView of the group's children,
                    // and child j of that list is tapped.
                    View row = groups.getAdapter().getView(i, null, groups);
                    tapRow(find(row.findViewById(((TimelineGroupModel) groups.getAdapter().getItem(i)).getId()), ListView.class), j);
                    return;
                }
            }
        }
    }

    /** Each profile holds locally just the server's vaccinations of that profile, under their own ids. */
    private void assertOwnVaccinations(DashboardActivity dash, int... profileIds) throws Exception {
        // For each profile, the server must hold exactly 8 live ids, and the local database must
        // come to hold exactly that set; an id that is missing, extra or from another profile
        // keeps the sets unequal.
        for (int p : profileIds) {
            Set<Integer> onServer = live("vaccines").stream().filter(v -> v.get("profile_id").getAsInt() == p)
                    .map(v -> v.get("id").getAsInt()).collect(Collectors.toSet());
            assertEquals(8, onServer.size());
            // A new Vaccine is built on each check, so each retry of the wait reads the local
            // table again.
            waitFor(() -> onServer.equals(new Vaccine(dash).getVaccineByProfile(p).stream()
                    .map(VaccineEntity::getId).collect(Collectors.toSet())));
        }
    }

    // Jobs 48-49 on a family profile: the grid's date shows on the timeline, whose edit and clear change that
    // vaccination; the main profile keeps its own vaccinations throughout.
    @Test
    public void vaccineFromTimelineDetailEditDateAndClear() throws Exception {
        // A family profile is added to the new account before the first login, so the login has
        // vaccinations for both profiles to fetch.
        int kid = form("POST", "/profiles", createAccount("vic", "secret123"), "first_name", "Kid", "last_name", "Vic")
                .get("id").getAsInt();
        DashboardActivity dash = logIn("vic", "secret123");
        // The first stored profile is taken as the account's main profile.
        int main = stored("profiles").get(0).getAsJsonObject().get("id").getAsInt();
        assertOwnVaccinations(dash, main, kid);
        selectProfile("Kid Vic");
        click(dash, R.id.dashboard_tab_healthbook);
        // Position 2 of the healthbook menu opens the immunization grid.
        tapRow((RecyclerView) dash.findViewById(R.id.menuHealthBook), 2);
        RecyclerView cells = waitForPage(dash, ImmunizationFragment.class).getView().findViewById(R.id.rvDailyHistory);
        // The grid must be laid out far enough for adapter position 15 to have a view holder
        // before it can be tapped.
        waitFor(() -> cells.getAdapter() != null && cells.findViewHolderForAdapterPosition(15) != null);
        cells.findViewHolderForAdapterPosition(15).itemView.findViewById(R.id.ivContent).performClick();
        ImmunizationFormFragment dose = waitForPage(dash, ImmunizationFormFragment.class);
        ((com.galvovex.view.DateInput) dose.getView().findViewById(R.id.immunization_date)).setDate("2021-03-04");
        type(dash, R.id.input_doctor_name, "dr. Sari");
        click(dash, R.id.save_btn);
        waitForPage(dash, ImmunizationFragment.class);
        // The dose saved for the family profile is looked up on the server as that profile's
        // record with vaccine_id 1.
        JsonObject bcg = live("vaccines").stream().filter(v -> v.get("vaccine_id").getAsInt() == 1
                && v.get("profile_id").getAsInt() == kid).findFirst().get();
        // Exactly one local vaccination of the family profile has a date taken, and it must be
        // that server record, so the grid tap, the save and the local copy all refer to the same
        // row.
        assertEquals(Arrays.asList(bcg.get("id").getAsInt()), new Vaccine(dash).getVaccineByProfile(kid).stream()
                .filter(v -> v.getDateTaken() != null).map(VaccineEntity::getId).collect(Collectors.toList()));
        // Saving a dose for one profile must leave both profiles with their own full sets.
        assertOwnVaccinations(dash, main, kid);
        // Going back returns to the healthbook menu, where position 0 opens the timeline.
        dash.onBackPressed();
        idle();
        tapRow((RecyclerView) dash.findViewById(R.id.menuHealthBook), 0);
        TimelineFragment timeline = waitForPage(dash, TimelineFragment.class);
        dash.getActionBarRightView().performClick();
        // The vaccination is found on the timeline by its table name "Vaccine".
        tapTimeline(timeline, "Vaccine");
        VaccineDetailFragments detail = waitForPage(dash, VaccineDetailFragments.class);
        // The grid date 2021-03-04 appears on the timeline detail as "Mar 04, 2021".
        assertEquals("Mar 04, 2021", text(detail.getView(), R.id.base_detail_date_text));

        menu(dash, R.id.menu_edit);
        waitForPage(dash, VaccineEditFragments.class);
        dash.findViewById(R.id.vaccine_edit_date).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so the picker date is 15 January 2022; it is shown as "Jan 15, 2022"
        // and stored starting with "2022-01-15".
        picker.updateDate(2022, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(dash, R.id.vacine_edit_done_btn);
        VaccineDetailFragments again = waitForPage(dash, VaccineDetailFragments.class);
        waitFor(() -> "Jan 15, 2022".equals(text(again.getView(), R.id.base_detail_date_text)));
        assertEquals("BCG", text(again.getView(), R.id.base_detail_title_text));
        // The check reads the bcg object that was fetched before the edit.
        assertTrue(bcg.get("date_taken").getAsString().startsWith("2022-01-15"));

        menu(dash, R.id.menu_delete);
        confirm();
        waitForPage(dash, TimelineFragment.class);
        // Deleting from the detail page clears the vaccination instead of removing it: date_taken
        // becomes JSON null and status becomes "Open".
        waitFor(() -> bcg.get("date_taken").isJsonNull() && "Open".equals(bcg.get("status").getAsString()));
    }

    /**
     * Three forms are submitted without their required input; each must show an error and send
     * nothing.
     */
    @Test
    public void formsRefuseEmptyRequiredFields() throws Exception {
        DashboardActivity dash = newUser("rita");
        openHistory(dash, 0);
        waitForPage(dash, AllergyListFragment.class);
        click(dash, R.id.base_btn_add);
        ManageAllergyFragment allergy = waitForPage(dash, ManageAllergyFragment.class);
        // No name was chosen, so the spinner's error label shows the required message.
        click(dash, R.id.manage_allergy_btn_done);
        assertEquals("This field is required.", text(allergy.getView().findViewById(R.id.manage_allergy_spinner_name),
                R.id.spinner_label_error));
        // Two back presses leave the form and the allergy list and return to the medical history
        // menu, where position 1 is medications.
        dash.onBackPressed();
        idle();
        dash.onBackPressed();
        idle();

        tapRow((RecyclerView) dash.findViewById(R.id.menuMedicalHistory), 1);
        waitForPage(dash, MedicationListFragment.class);
        click(dash, R.id.base_btn_add);
        AddMedicationFragment medication = waitForPage(dash, AddMedicationFragment.class);
        // A name of only spaces is refused in the same way as an empty one.
        type(dash, R.id.record_add_medication_name_text, "   ");
        click(dash, R.id.record_add_done_btn);
        assertEquals("This field cannot be empty.", ((TextInputLayout) medication.getView()
                .findViewById(R.id.record_add_medication_name_layout)).getError().toString());

        // The tab is tapped again to reach the healthbook menu from inside the medical history
        // pages.
        click(dash, R.id.dashboard_tab_healthbook);
        tapRow((RecyclerView) dash.findViewById(R.id.menuHealthBook), 5);
        waitForPage(dash, DoctorVisitFragment.class);
        click(dash, R.id.base_btn_add);
        AddEventFragment visit = waitForPage(dash, AddEventFragment.class);
        click(dash, R.id.event_add_done_btn);
        assertEquals("Please choose a visit type.", text(visit.getView().findViewById(R.id.event_add_journal_type),
                R.id.spinner_label_error));
        // The description is also required, so its error view becomes visible alongside the type
        // error.
        assertEquals(View.VISIBLE, visit.getView().findViewById(R.id.event_descrition_error).getVisibility());

        // The pause and idle give any request that was sent time to reach the server before the
        // store is checked.
        Thread.sleep(500);
        idle();
        assertTrue(live("allergies").isEmpty() && live("medications").isEmpty() && live("events").isEmpty());
    }

    /**
     * An allergy removed through the API while the app still lists it is edited; the save fails
     * and the server's message is shown.
     */
    @Test
    public void editOfAllergyDeletedElsewhereShowsServerMessage() throws Exception {
        DashboardActivity dash = newUser("eve");
        openHistory(dash, 0);
        AllergyListFragment list = waitForPage(dash, AllergyListFragment.class);
        click(dash, R.id.base_btn_add);
        ManageAllergyFragment form = waitForPage(dash, ManageAllergyFragment.class);
        choose(form.getView().findViewById(R.id.manage_allergy_spinner_name), "Aspirin");
        click(dash, R.id.manage_allergy_btn_done);
        list = waitForPage(dash, AllergyListFragment.class);
        ListView rows = list.getView().findViewById(R.id.swipe_target);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        JsonObject stored = live("allergies").get(0);
        // Deleting through the API leaves the app's list unchanged, so row 0 still opens the
        // removed allergy.
        apiAsUser("DELETE", "/profiles/" + stored.get("profile_id").getAsInt() + "/allergies/"
                + stored.get("id").getAsInt(), null);

        tapRow(rows, 0);
        waitForPage(dash, AllergyDetailFragments.class);
        menu(dash, R.id.menu_edit);
        waitForPage(dash, ManageAllergyFragment.class);
        type(dash, R.id.manage_allergy_input_reaction, "sneezing");
        click(dash, R.id.manage_allergy_btn_done);
        // Waits until the latest dialog has the alert text view and its text contains the server's
        // "Resource not found" message.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_content_text) != null
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alert_content_text)
                .contains("Resource not found"));
        // After the error the app stays on the edit form instead of returning to the detail page.
        assertTrue(page(dash) instanceof ManageAllergyFragment);
    }
}
