/*
 * Drives the dashboard's Home tab, its history calendars and the profile screens end to end
 * against the test server inherited from AppTest. Each test signs up, seeds readings through
 * upload or profiles through form, then reads the shown views and compares them with numbers
 * derived from the seeded data. Server-side effects are checked through server.store, and local
 * state through GlobalVar and Profile. The static helpers all read DashboardActivity.instance, so
 * they need a dashboard to have been opened by logIn first. Several tests stop the server midway
 * to check the error path.
 */
package com.galvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvovex.activity.DashboardActivity;
import com.galvovex.activity.ManageActivity;
import com.galvovex.application.APP;
import com.galvovex.database.Profile;
import com.galvovex.fragment.home.ProfileFragment;
import com.galvovex.global.GlobalVar;
import com.galvovex.view.CustomSpinnerView;
import com.galvovex.view.DateInput;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.Date;

import androidx.test.platform.app.InstrumentationRegistry;

public class HomeTest extends AppTest {

    /**
     * ISO dates (yyyy-MM-dd), computed once per test instance; upload items append " HH:mm" to
     * them to form timestamps.
     */
    private final String today = LocalDate.now().toString(), yesterday = LocalDate.now().minusDays(1).toString();

    /**
     * Every account here shares one password so logIn can reuse it; profileFields are name/value
     * pairs such as "profile[height]", "170".
     */
    private DashboardActivity signUp(String username, String... profileFields) throws Exception {
        createAccount(username, "secret123", profileFields);
        return logIn(username, "secret123");
    }

    /** Uploads band readings of a profile as the band service does; each item is {start, end, value or category}. */
    private void upload(String token, String kind, int profileId, String extra, String[]... items) throws Exception {
        // extra is pasted raw right after the profile id, so it must start with a comma, e.g.
        // ",\"sleep_id\":1"; an empty string adds nothing.
        StringBuilder b = new StringBuilder("{\"profile_id\":" + profileId + extra + ",\"" + kind + "\":[");
        for (int i = 0; i < items.length; i++) {
            // Sleep items carry their third element as "category", every other kind as "value",
            // always as a quoted string. For kind "steps" and item {t1, t2, "2500"} this yields
            // {"start_time":"t1","end_time":"t2","value":"2500",...}.
            b.append(i > 0 ? "," : "").append("{\"start_time\":\"").append(items[i][0]).append("\",\"end_time\":\"")
                    .append(items[i][1]).append("\",\"").append(kind.equals("sleeps") ? "category" : "value")
                    .append("\":\"").append(items[i][2]).append("\",\"source\":\"Mi Band\"}");
        }
        // The kind also picks the endpoint, e.g. /api/v9/steps/batch-create, and the token
        // authorises the call for the account that owns the profile.
        send("POST", "/api/v9/" + kind + "/batch-create", token, "application/json", b.append("]}").toString());
    }

    private static String token() {
        // Reads the token saved in the dashboard's preferences, so it works only after logIn has
        // opened the dashboard.
        return APP.getStringPref(DashboardActivity.instance, "token");
    }

    private static String text(int id) {
        return ((TextView) DashboardActivity.instance.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String str(int id) {
        return DashboardActivity.instance.getString(id);
    }

    /** Opens the Home tab and waits until its summary has loaded. */
    private static void openHome(DashboardActivity dashboard) throws Exception {
        click(dashboard, R.id.dashboard_tab_home);
        // An empty step_day means the summary has not arrived yet; a loaded Home shows a number or
        // "-" there.
        waitFor(() -> !text(R.id.step_day).isEmpty());
    }

    /** Taps a tile of Home and returns the history calendar it opens. */
    private static Dialog openHistory(int tile) throws Exception {
        DashboardActivity.instance.findViewById(tile).performClick();
        // Requiring calendar_detail inside the dialog keeps an earlier unrelated dialog from being
        // returned too soon.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.calendar_detail) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The shown cell of a day in the calendar. */
    private static TextView day(View v, CalendarDay date) throws Exception {
        // Depth-first search of the view tree for a visible view whose class is named DayView; its
        // date is read through the reflective getDate call.
        if (v.getClass().getSimpleName().equals("DayView") && v.getVisibility() == View.VISIBLE) {
            Method m = v.getClass().getMethod("getDate");
            m.setAccessible(true);
            // A DayView is a leaf here: a wrong date returns null so the search moves on to the
            // next sibling.
            return date.equals(m.invoke(v)) ? (TextView) v : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = day(((ViewGroup) v).getChildAt(i), date);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no visible cell holds the date, for example when the calendar shows a
        // different month.
        return null;
    }

    private static CalendarDay calendarDay(LocalDate d) {
        // The calendar expects a zero-based month, so LocalDate's 1..12 is shifted down by one;
        // March becomes 2.
        return CalendarDay.from(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
    }

    private static void tapDay(Dialog calendar, LocalDate d) throws Exception {
        day(calendar.findViewById(R.id.calendar_detail), calendarDay(d)).performClick();
        idle();
    }

    /** The user comes back to the dashboard from another screen. */
    private static void backToDashboard() {
        // A pause followed by a resume replays returning from another screen, so whatever the
        // dashboard refreshes in onResume runs again before the assertions.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(DashboardActivity.instance);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(DashboardActivity.instance);
        idle();
    }

    private JsonObject storedProfile(String firstName) {
        // Profiles without first_name are skipped before get() is called; the first match wins and
        // null means none is stored.
        return server.store.all("profiles").stream().filter(p -> p.has("first_name")
                && firstName.equals(p.get("first_name").getAsString())).findFirst().orElse(null);
    }

    private static void choose(Activity a, int spinner, int index) {
        ((CustomSpinnerView) a.findViewById(spinner)).setSelection(index);
    }

    @Test
    public void homeShowsTodaysSummaryFromTheBandUploads() throws Exception {
        DashboardActivity dashboard = signUp("hana");
        int pid = GlobalVar.getInstance().getSelectedProfile();
        // Heart rates 62, 58, 120 and 65 give the 58-120 range shown; steps 2500 + 1500 give the
        // 4000 the wait targets.
        upload(token(), "heartrates", pid, "", new String[]{today + " 00:10", today + " 00:11", "62"},
                new String[]{today + " 00:20", today + " 00:21", "58"}, new String[]{today + " 00:30", today + " 00:31", "120"},
                new String[]{today + " 00:40", today + " 00:41", "65"});
        upload(token(), "steps", pid, "", new String[]{today + " 00:05", today + " 00:35", "2500"},
                new String[]{today + " 00:40", today + " 00:50", "1500"});
        upload(token(), "distances", pid, "", new String[]{today + " 00:05", today + " 00:50", "2467"});
        // Asleep 22:00-23:00 (1 h) plus 23:20-06:00 (6 h 40 m) makes 7 h 40 m; the 23:00-23:20
        // awake segment makes 0 h 20 m.
        upload(token(), "sleeps", pid, ",\"sleep_id\":1", new String[]{yesterday + " 22:00", yesterday + " 23:00", "asleep"},
                new String[]{yesterday + " 23:00", yesterday + " 23:20", "awake"},
                new String[]{yesterday + " 23:20", today + " 06:00", "asleep"});

        click(dashboard, R.id.dashboard_tab_home);
        // The click alone does not wait, so the test waits for the full step total rather than any
        // non-empty text.
        waitFor(() -> text(R.id.step_day).equals("4000"));
        assertEquals("58-120 bpm", text(R.id.heart_rate_day));
        assertEquals("62 bpm", text(R.id.resting_heart_rate));
        assertEquals("86", text(R.id.kalori_day));
        assertEquals("2467", text(R.id.distance_day));
        assertEquals("0 h 20 m", text(R.id.aWake));
        assertEquals("7 h 40 m", text(R.id.aSleep));
    }

    @Test
    public void stepsTileShowsTheHistoryCalendar() throws Exception {
        DashboardActivity dashboard = signUp("hana");
        upload(token(), "steps", GlobalVar.getInstance().getSelectedProfile(), "",
                new String[]{today + " 00:05", today + " 00:35", "2500"}, new String[]{today + " 00:40", today + " 00:50", "1500"});
        openHome(dashboard);

        Dialog calendar = openHistory(R.id.allStep);
        TextView cell = day(calendar.findViewById(R.id.calendar_detail), calendarDay(LocalDate.now()));
        // Today has readings, so its cell must carry exactly one dot span marking it.
        assertEquals(1, ((Spanned) cell.getText()).getSpans(0, cell.length(), DotSpan.class).length);
        tapDay(calendar, LocalDate.now());
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.form_sleep).getVisibility());
        // Tapping a day with readings shows the form_sleep panel with steps, calories and
        // distance, each line "label : value".
        assertEquals(str(R.string.label_steps) + " : 4000\n" + str(R.string.label_calories_burned) + " : 86\n"
                + str(R.string.label_distance) + " : 2467", text(calendar, R.id.sleep_detail));
    }

    @Test
    public void sleepCalendarMergesSegmentsAndCountsAsleepTime() throws Exception {
        DashboardActivity dashboard = signUp("hana");
        // Using yesterday only when today is not the first keeps the night in the month the
        // calendar opens on.
        LocalDate night = LocalDate.now().getDayOfMonth() > 1 ? LocalDate.now().minusDays(1) : LocalDate.now();
        LocalDate after = night.plusDays(1);
        // The first two asleep segments touch at 23:00 and are expected to merge into one
        // 22:00-23:30 line.
        upload(token(), "sleeps", GlobalVar.getInstance().getSelectedProfile(), ",\"sleep_id\":7",
                new String[]{night + " 22:00", night + " 23:00", "asleep"}, new String[]{night + " 23:00", night + " 23:30", "asleep"},
                new String[]{night + " 23:30", night + " 23:40", "awake"}, new String[]{night + " 23:40", after + " 01:00", "asleep"});
        openHome(dashboard);

        Dialog calendar = openHistory(R.id.allSleep);
        tapDay(calendar, night);
        assertEquals(str(R.string.asleep) + " : 22:00 - 23:30\n" + str(R.string.awake) + " : 23:30 - 23:40\n"
                + str(R.string.asleep) + " : 23:40 - 01:00\n", text(calendar, R.id.sleep_detail));
        // Asleep time is 1 h 30 m (22:00-23:30) plus 1 h 20 m (23:40-01:00) = 2 h 50 m; the 10
        // awake minutes are left out.
        assertEquals(str(R.string.label_sleep_duration) + " : 2 h 50 m", text(calendar, R.id.sleep_durasi));

        // a day without a session hides the panel
        tapDay(calendar, night.getDayOfMonth() > 1 ? night.minusDays(1) : after.plusDays(1));
        assertEquals(View.INVISIBLE, calendar.findViewById(R.id.form_sleep).getVisibility());
    }

    @Test
    public void homeWithoutReadingsShowsDashesAndTheBodyValues() throws Exception {
        DashboardActivity dashboard = signUp("hana", "profile[height]", "170", "profile[weight]", "65");
        openHome(dashboard);
        assertEquals("-", text(R.id.heart_rate_day));
        assertEquals("-", text(R.id.resting_heart_rate));
        assertEquals("0", text(R.id.step_day));
        assertEquals("-", text(R.id.aSleep));
        // With no readings only the profile body values appear; 65 / 1.70² ≈ 22.5 is shown without
        // decimals as 22.
        assertEquals("22 kg/m2", text(R.id.bmi));
        assertEquals("170 cm", text(R.id.height));
        assertEquals("65 kg", text(R.id.weight));

        // the server can't be reached: every value is a dash and the error is told
        server.stop();
        click(dashboard, R.id.dashboard_tab_home);
        assertFalse(alert().isEmpty());
        assertEquals("-", text(R.id.step_day));
        assertEquals("-", text(R.id.bmi));
    }

    @Test
    public void choosingAnotherProfileShowsItsData() throws Exception {
        // The value createAccount returns serves as the credential for both form and upload; the
        // Kid profile and its steps exist before logIn.
        String phone = createAccount("hana", "secret123");
        int kid = form("POST", "/profiles", phone, "first_name", "Kid", "last_name", "Test").get("id").getAsInt();
        upload(phone, "steps", kid, "", new String[]{today + " 00:05", today + " 00:35", "1234"});
        DashboardActivity dashboard = logIn("hana", "secret123");
        openHome(dashboard);
        // The account's own profile starts selected and has no readings, hence 0.
        assertEquals("0", text(R.id.step_day));

        selectProfile("Kid Test");
        waitFor(() -> text(R.id.step_day).equals("1234"));
        assertEquals("Kid Test", text(R.id.profile_home_name));
        // Switching must update both the in-memory selection and the flag in the local Profile
        // store.
        assertEquals(kid, GlobalVar.getInstance().getSelectedProfile());
        assertTrue(new Profile(dashboard).getProfileById(kid).isCurrentSelectedProfile());
    }

    @Test
    public void profileHeaderOpensTheProfile() throws Exception {
        DashboardActivity dashboard = signUp("hana");
        openHome(dashboard);
        click(dashboard, R.id.lprofile);
        waitFor(() -> page(DashboardActivity.instance) instanceof ProfileFragment);
        assertEquals("hana Test", text(R.id.profile_page_fullname));
        assertEquals("hana@mail.example", text(R.id.profile_email));
        click(dashboard, R.id.medical_info);
        assertTrue(((ExpandableLayout) dashboard.findViewById(R.id.expandabel_medical)).isExpanded());
    }

    /** Home, the profile header, then the edit icon of the profile page. */
    private static ManageActivity openEditProfile(DashboardActivity dashboard) throws Exception {
        openHome(dashboard);
        click(dashboard, R.id.lprofile);
        waitFor(() -> page(DashboardActivity.instance) instanceof ProfileFragment);
        click(dashboard, R.id.actionbar_right_icon);
        // The edit icon starts ManageActivity; the fields below are filled before any caller taps
        // next.
        ManageActivity edit = next(ManageActivity.class);
        type(edit, R.id.boarding_input_firstname, "Hanna");
        type(edit, R.id.boarding_input_job, "Nurse");
        // Spinner positions are plain indexes into each spinner's options.
        choose(edit, R.id.boarding_spinner_gender, 2);
        choose(edit, R.id.boarding_spinner_marital, 1);
        choose(edit, R.id.boarding_spinner_id_type, 1);
        ((DateInput) edit.findViewById(R.id.boarding_input_date)).setDate(new Date(90, 2, 5));
        return edit;
    }

    @Test
    public void editingTheProfileSavesItOnTheServer() throws Exception {
        DashboardActivity dashboard = signUp("hana");
        int pid = GlobalVar.getInstance().getSelectedProfile();
        ManageActivity edit = openEditProfile(dashboard);
        type(edit, R.id.boarding_input_height, "165");
        type(edit, R.id.boarding_input_weight, "58");
        click(edit, R.id.boarding_btn_next);
        waitFor(edit::isFinishing);

        JsonObject stored = storedProfile("Hanna");
        assertNotNull(stored);
        assertEquals("Nurse", stored.get("job").getAsString());
        // Height and weight reach the server as JSON strings, not numbers.
        assertEquals(new JsonPrimitive("165"), stored.get("height"));
        assertEquals(new JsonPrimitive("58"), stored.get("weight"));
        JsonObject emergency = stored.getAsJsonObject("emergency_contact");
        // The edit form sets no emergency contact, yet the stored profile must still hold one.
        assertEquals("Ema Test", emergency.get("first_name").getAsString() + " " + emergency.get("last_name").getAsString());
        // Only the date part is compared, so any time suffix on the stored value is ignored.
        assertEquals("1990-03-05", stored.get("date_of_birth").getAsString().substring(0, 10));
        assertEquals("Hanna", new Profile(dashboard).getProfileById(pid).getFirstName());
        backToDashboard();
        // The profile page shows the new name only after the dashboard is resumed.
        assertEquals("Hanna Test", text(R.id.profile_page_fullname));
    }

    @Test
    public void editingTheProfileWhileTheServerIsDownTellsItFailed() throws Exception {
        DashboardActivity dashboard = signUp("hana");
        ManageActivity edit = openEditProfile(dashboard);
        server.stop();
        click(edit, R.id.boarding_btn_next);
        // The failure text must be shown, and the form must stay open so the input is not lost.
        assertEquals(edit.getString(R.string.dialog_edit_profile_failed), alert());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void addingAFamilyProfilePutsItInTheSelector() throws Exception {
        DashboardActivity dashboard = signUp("hana");
        openHome(dashboard);
        // The left action-bar icon opens the profile selector, which holds the add button.
        click(dashboard, R.id.actionbar_left_icon);
        click(dashboard, R.id.addProfile);
        ManageActivity add = next(ManageActivity.class);
        type(add, R.id.boarding_input_firstname, "Kid");
        type(add, R.id.boarding_input_lastname, "Test");
        choose(add, R.id.boarding_spinner_gender, 1);
        choose(add, R.id.boarding_spinner_marital, 1);
        ((DateInput) add.findViewById(R.id.boarding_input_date)).setDate(new Date(118, 5, 1));
        type(add, R.id.boarding_input_height, "95");
        type(add, R.id.boarding_input_weight, "14");
        click(add, R.id.boarding_btn_next);
        waitFor(add::isFinishing);

        assertNotNull(storedProfile("Kid"));
        assertEquals(new JsonPrimitive("95"), storedProfile("Kid").get("height"));
        assertEquals(new JsonPrimitive("14"), storedProfile("Kid").get("weight"));
        backToDashboard();
        // A newly added profile becomes the one Home shows.
        assertEquals("Kid Test", text(R.id.profile_home_name));
        click(dashboard, R.id.actionbar_left_icon);
        RecyclerView list = (RecyclerView) dashboard.findViewById(R.id.myProfileList);
        // Both the new profile and the account's own profile must appear as rows of the selector.
        waitFor(() -> row(list, "Kid Test") != null && row(list, "hana Test") != null);
    }

    @Test
    public void newProfileFormNeedsItsRequiredFields() throws Exception {
        DashboardActivity dashboard = signUp("hana");
        openHome(dashboard);
        click(dashboard, R.id.actionbar_left_icon);
        click(dashboard, R.id.addProfile);
        ManageActivity add = next(ManageActivity.class);
        type(add, R.id.boarding_input_phone, "123");
        click(add, R.id.boarding_btn_next);

        // getError may be null, and String.valueOf turns that into "null", so a missing error
        // fails the comparison instead of throwing.
        assertEquals(add.getString(R.string.required_firstname),
                String.valueOf(((TextInputLayout) add.findViewById(R.id.boarding_label_firstname)).getError()));
        assertEquals(add.getString(R.string.phone_too_short),
                String.valueOf(((TextInputLayout) add.findViewById(R.id.boarding_label_phone)).getError()));
        // The account must still own exactly one profile with a first name, proving the invalid
        // form sent nothing to the server.
        assertEquals(1, server.store.all("profiles").stream().filter(p -> p.has("first_name")
                && p.get("account_id").getAsInt() == storedProfile("hana").get("account_id").getAsInt()).count());
        assertFalse(add.isFinishing());
    }
}
