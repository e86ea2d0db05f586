/*
 * Robolectric tests that drive the start, intro, log-in, access-code, sign-up, loading and
 * dashboard screens through their views. They check each outcome against the stub server's stored
 * records, the app preferences read through APP and the local database classes. Most tests begin
 * with intro(), which needs no saved session, or with newUser, which leaves one. They then follow
 * each started activity with next(). Sign-up must run in order: signUpStep1 leaves the boarding
 * fragment on its profile page, fillProfilePage moves the flipper to the contact page, and
 * boarding_btn_next2 submits the account.
 */
package com.galvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galvovex.activity.DashboardActivity;
import com.galvovex.activity.IntroActivity;
import com.galvovex.activity.LoadingScreenActivity;
import com.galvovex.activity.UpdateAppsActivity;
import com.galvovex.api.DbUpdateJobService;
import com.galvovex.application.APP;
import com.galvovex.database.Allergy;
import com.galvovex.database.Drug;
import com.galvovex.database.MedicalQuestion;
import com.galvovex.database.Profile;
import com.galvovex.database.Vaccine;
import com.galvovex.fragment.calendar.CalendarFragment;
import com.galvovex.fragment.doctors.DoctorsFragment;
import com.galvovex.fragment.healthbook.HealthBookFragment;
import com.galvovex.fragment.healthbook.medicalhistory.AllergyListFragment;
import com.galvovex.fragment.home.HomeFragment;
import com.galvovex.fragment.more.MoreFragment;
import com.galvovex.util.Constants;
import com.galvovex.view.CustomSpinnerView;
import com.galvovex.view.DateInput;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

public class AuthTest extends AppTest {

    /**
     * Robolectric's application context, used for preference reads and writes and for resource
     * strings.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Scans the records that stored(collection) returns and gives the first whose field key, read
     * as a string, equals value, or null if none does. Every record must hold key, because
     * get(key) gives null for a missing field and getAsString on it throws; value must not be
     * null.
     */
    private JsonObject stored(String collection, String key, String value) throws Exception {
        for (JsonElement e : stored(collection)) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Launches StartActivity and expects IntroActivity as the next started screen, so it only
     * works while no session is saved; with one, StartActivity opens the dashboard instead.
     */
    private static IntroActivity intro() throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup();
        return next(IntroActivity.class);
    }

    /**
     * The id must name a TextInputLayout, or the cast throws. The result is null when no error is
     * set, so callers that call toString on it fail with a NullPointerException rather than an
     * assertion message.
     */
    private static CharSequence error(Activity a, int layout) {
        return ((TextInputLayout) a.findViewById(layout)).getError();
    }

    private static String str(int id) {
        return app().getString(id);
    }

    /** Leaves a field, as moving to the next one does. */
    private static void leave(Activity a, int id) {
        View v = a.findViewById(id);
        // The view must have a focus listener set, or this throws; calling it with false runs the
        // same check that moving focus away would.
        v.getOnFocusChangeListener().onFocusChange(v, false);
    }

    /**
     * Completes the first sign-up form with valid values and accepts the terms, leaving the
     * boarding fragment shown; the e-mail passed must not be registered yet, or the form stops at
     * the e-mail check.
     */
    private static void signUpStep1(IntroActivity intro, String email) throws Exception {
        click(intro, R.id.intro_btn_signup);
        type(intro, R.id.signup_input_firstname, "Nora");
        type(intro, R.id.signup_input_lastname, "Lind");
        type(intro, R.id.signup_input_email, email);
        leave(intro, R.id.signup_input_email);
        // The e-mail check runs in the background after leaving the field; waiting for its loading
        // view to hide lets the result arrive before submit reads it.
        waitFor(() -> intro.findViewById(R.id.signup_loading_email).getVisibility() == View.GONE);
        type(intro, R.id.signup_input_password, "secret123");
        type(intro, R.id.signup_input_password2, "secret123");
        click(intro, R.id.signup_btn_submit);
        // Submitting a valid form shows the terms dialog; the test insists it carries text before
        // pressing yes.
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) terms.findViewById(R.id.terms_content_text)).getText().length() > 0);
        terms.findViewById(R.id.btn_yes).performClick();
        // Lets the switch to the boarding fragment finish so callers can use its views at once.
        idle();
    }

    private static void fillProfilePage(IntroActivity intro) throws Exception {
        ((CustomSpinnerView) intro.findViewById(R.id.boarding_spinner_gender)).setSelection(1);
        ((CustomSpinnerView) intro.findViewById(R.id.boarding_spinner_marital)).setSelection(1);
        ((DateInput) intro.findViewById(R.id.boarding_input_date)).setDate(new Date(315532800000L));
        // The phone and height values typed here are the ones
        // signUpStep2CreatesAccountAndOpensDashboard later finds in the stored profile.
        type(intro, R.id.boarding_input_phone, "0812345678");
        type(intro, R.id.boarding_input_height, "168");
        // With every field valid this turns the flipper to page 1, the emergency contact page;
        // with a gap it stays on 0.
        click(intro, R.id.boarding_btn_next);
    }

    private static int page(IntroActivity intro) {
        // Index of the shown boarding page: 0 is the profile page, 1 the emergency contact page.
        return ((ViewFlipper) intro.findViewById(R.id.boarding_flipper)).getDisplayedChild();
    }

    // A stored session opens the dashboard straight away; after an upgrade, the loading screen.
    @Test
    public void launchWithSessionOpensDashboardOrLoadingAfterUpgrade() throws Exception {
        // newUser leaves a saved session, so StartActivity skips the intro.
        newUser("liam");
        Robolectric.buildActivity(StartActivity.class).setup();
        Intent dash = nextStartedIntent();
        assertEquals(DashboardActivity.class.getName(), dash.getComponent().getClassName());
        // The default true means the assertion also fails when the extra is missing, not only when
        // it is true.
        assertFalse(dash.getBooleanExtra("IS_FROM_LOADING_PAGE", true));

        // A stored version of -1 can never match the installed one, which sends the start through
        // the loading screen.
        APP.setPreference(app(), "current_version", -1);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals(LoadingScreenActivity.class.getName(), nextStartedIntent().getComponent().getClassName());
    }

    // The server says the version is too old: the update screen, whose button opens the store.
    @Test
    public void outdatedVersionIsSentToUpdateScreen() throws Exception {
        // A minimum version code this high puts the installed build below it.
        api("PUT", "/stub/app", null, "{\"min_version_code\": 1000000}");
        Robolectric.buildActivity(StartActivity.class).setup();
        UpdateAppsActivity update = next(UpdateAppsActivity.class);
        click(update, R.id.update_apps_button);
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the package name of the running app.
        assertEquals("market://details?id=" + update.getPackageName(), store.getDataString());
    }

    // The intro offers log-in and sign-up; back returns to the choice.
    @Test
    public void introOpensLogInAndSignUp() throws Exception {
        IntroActivity intro = intro();
        click(intro, R.id.intro_btn_signup);
        assertTrue(intro.getSignupFragment().isVisible());
        // Back followed by idle lets the fragment transaction finish before visibility is checked.
        intro.onBackPressed();
        idle();
        assertFalse(intro.getSignupFragment().isVisible());
        click(intro, R.id.intro_btn_login);
        assertTrue(intro.getLoginFragment().isVisible());
    }

    // Error paths: empty fields are required; a wrong password shows the server's message and stays.
    @Test
    public void logInRefusesEmptyFieldsAndWrongPassword() throws Exception {
        createAccount("mona", "secret123");
        IntroActivity intro = intro();
        click(intro, R.id.intro_btn_login);
        click(intro, R.id.login_btn_login);
        // Both errors show after one click, so validation checks every field instead of stopping
        // at the first empty one.
        assertEquals(str(R.string.required_email_username), error(intro, R.id.login_label_username).toString());
        assertEquals(str(R.string.required_password), error(intro, R.id.login_label_password).toString());

        type(intro, R.id.login_input_username, "mona@mail.example");
        type(intro, R.id.login_input_password, "wrong-pass");
        click(intro, R.id.login_btn_login);
        // The alert joins the local failure string, a period and the message the server returned.
        assertEquals(str(R.string.dialog_login_failed) + ". Invalid username/email or password", alert());
        // Nothing is started and no token is saved, so a failed log-in leaves no session behind.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("", APP.getStringPref(app(), "token"));
        assertTrue(intro.getLoginFragment().isVisible());
    }

    // The forgot-password link opens the web page in a custom tab.
    @Test
    public void forgotPasswordOpensWebPage() throws Exception {
        IntroActivity intro = intro();
        click(intro, R.id.intro_btn_login);
        click(intro, R.id.login_btn_forgot_password);
        Intent web = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Constants.URL_FORGOT_PASSWORD, web.getDataString());
        // This extra key marks the intent as a custom tab launch rather than a plain browser view.
        assertTrue(web.getExtras().containsKey("android.support.customtabs.extra.SESSION"));
    }

    // A code made through POST /access_codes logs in to the read-only dashboard.
    @Test
    public void accessCodeLogsInReadOnly() throws Exception {
        createAccount("olga", "secret123");
        // Logs in through the API directly to get a token and the first profile's id, which POST
        // /access_codes needs.
        JsonObject session = api("POST", "/sessions", null,
                "{\"identifier\":\"olga\",\"password\":\"secret123\"}").getAsJsonObject();
        int profileId = session.getAsJsonArray("profiles").get(0).getAsJsonObject().get("id").getAsInt();
        String code = api("POST", "/access_codes", session.get("token").getAsString(),
                "{\"profile_id\":" + profileId + "}").getAsJsonObject().get("access_code").getAsString();

        IntroActivity intro = intro();
        click(intro, R.id.intro_btn_login);
        click(intro, R.id.login_btn_accesscode);
        assertTrue(intro.getLoginAccessCodeFragment().isVisible());
        type(intro, R.id.login_accesscode_input, code);
        click(intro, R.id.login_accesscode_btn);
        // An access code goes through the loading screen before the dashboard, like a normal
        // log-in.
        next(LoadingScreenActivity.class);
        DashboardActivity dash = next(DashboardActivity.class);
        assertTrue(APP.isAccessCode(dash));
        // The code itself is kept in the "access_codes" preference.
        assertEquals(code, APP.getStringPref(dash, "access_codes"));

        AllergyListFragment allergies = new AllergyListFragment();
        allergies.initData(profileId, false);
        DashboardActivity.instance.pushFragmentDashboard(allergies);
        idle();
        // The add button is hidden in access-code mode; dashboardTabsPushAndBack shows it visible
        // for a normal session on the same fragment.
        assertEquals(View.GONE, allergies.getView().findViewById(R.id.base_btn_add).getVisibility());
    }

    // Error paths: an empty code is required; an unknown code shows the server's message.
    @Test
    public void accessCodeRefusesEmptyAndUnknownCode() throws Exception {
        IntroActivity intro = intro();
        click(intro, R.id.intro_btn_login);
        click(intro, R.id.login_btn_accesscode);
        // An empty code is reported in a plain TextView label, not in a TextInputLayout.
        click(intro, R.id.login_accesscode_btn);
        assertEquals(str(R.string.required_access_code),
                ((TextView) intro.findViewById(R.id.login_accesscode_label_error)).getText().toString());
        // A code the server does not know, which it answers with the message asserted below.
        type(intro, R.id.login_accesscode_input, "NOSUCHCD");
        click(intro, R.id.login_accesscode_btn);
        assertEquals("Invalid access code", alert());
        assertFalse(APP.isAccessCode(intro));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // Names, an e-mail checked on leaving the field, the password twice, the terms: step 2 opens.
    @Test
    public void signUpStep1ChecksEmailAndOpensBoarding() throws Exception {
        createAccount("taken", "secret123");
        IntroActivity intro = intro();
        click(intro, R.id.intro_btn_signup);
        type(intro, R.id.signup_input_email, "taken@mail.example");
        leave(intro, R.id.signup_input_email);
        // String.valueOf turns a still-null error into "null", so polling keeps going instead of
        // throwing while the check is pending.
        waitFor(() -> str(R.string.invalid_registered_email).equals(String.valueOf(error(intro, R.id.signup_input_layout_email))));
        // Back returns to the intro choice, so signUpStep1 can open the form again with its own
        // click.
        intro.onBackPressed();
        idle();

        signUpStep1(intro, "nora@mail.example");
        assertTrue(intro.getBoardingFragment().isVisible());
        // The first name typed in step 1 is carried over to the boarding form.
        assertEquals("Nora", ((TextView) intro.findViewById(R.id.boarding_input_firstname)).getText().toString());
    }

    // Rules: required fields, a short password and a mismatched confirmation stop the form.
    @Test
    public void signUpStep1RefusesIncompleteForm() throws Exception {
        IntroActivity intro = intro();
        click(intro, R.id.intro_btn_signup);
        // Submitting the empty form sets every required error at once.
        click(intro, R.id.signup_btn_submit);
        assertEquals(str(R.string.required_firstname), error(intro, R.id.signup_label_firstname).toString());
        assertEquals(str(R.string.required_email), error(intro, R.id.signup_input_layout_email).toString());
        assertEquals(str(R.string.required_password), error(intro, R.id.signup_input_layout_password).toString());

        // "short" fails the password rule and "shorter" differs from it, so both password errors
        // appear.
        type(intro, R.id.signup_input_password, "short");
        type(intro, R.id.signup_input_password2, "shorter");
        click(intro, R.id.signup_btn_submit);
        assertEquals(str(R.string.invalid_password), error(intro, R.id.signup_input_layout_password).toString());
        assertEquals(str(R.string.invalid_password_confirm), error(intro, R.id.signup_input_layout_password2).toString());
        // No dialog means the terms were never offered, so an invalid form cannot reach account
        // creation.
        assertNull(ShadowDialog.getLatestDialog());
    }

    // Profile page, emergency contact page, POST /accounts, loading screen, dashboard.
    @Test
    public void signUpStep2CreatesAccountAndOpensDashboard() throws Exception {
        IntroActivity intro = intro();
        signUpStep1(intro, "nora@mail.example");
        fillProfilePage(intro);
        // Page 1 confirms the profile page was accepted before the contact page is filled.
        assertEquals(1, page(intro));
        type(intro, R.id.boarding_contact_input_firstname, "Ben");
        type(intro, R.id.boarding_contact_input_phone, "0811111111");
        ((CustomSpinnerView) intro.findViewById(R.id.boarding_contact_spinner_relation)).setSelection(1);
        click(intro, R.id.boarding_btn_next2);
        next(LoadingScreenActivity.class);
        DashboardActivity dash = next(DashboardActivity.class);

        JsonObject account = stored("accounts", "email", "nora@mail.example");
        // The server derives the username from the e-mail; the test pins the exact value it
        // stores.
        assertEquals("NORAAMAILDEXAMPLE", account.get("username").getAsString());
        // Profiles link to accounts by account_id, matched here as a string.
        JsonObject profile = stored("profiles", "account_id", account.get("id").getAsString());
        assertEquals("Nora", profile.get("first_name").getAsString());
        assertEquals("168", profile.get("height").getAsString());
        assertEquals("Ben", profile.getAsJsonObject("emergency_contact").get("first_name").getAsString());
        assertEquals("0811111111", profile.getAsJsonObject("emergency_contact").get("mobile_phone").getAsString());
        assertEquals("0812345678", profile.getAsJsonObject("contact").get("phone_number").getAsString());
        // After sign-up the new account becomes the current one, and its profile is already in the
        // local database.
        assertEquals(account.get("id").getAsInt(), APP.getIntPref(dash, "current_account"));
        assertEquals("Nora", new Profile(dash).getAllAccountProfiles(account.get("id").getAsInt()).get(0).getFirstName());
    }

    // Rules: each page's required fields stop it; an e-mail taken meanwhile is refused by the server.
    @Test
    public void signUpStep2RefusesMissingFieldsAndTakenEmail() throws Exception {
        IntroActivity intro = intro();
        signUpStep1(intro, "nora@mail.example");
        // Next without filling anything keeps the flipper on page 0 and marks the phone as
        // required.
        click(intro, R.id.boarding_btn_next);
        assertEquals(0, page(intro));
        assertEquals(str(R.string.required_mobile), error(intro, R.id.boarding_label_phone).toString());

        fillProfilePage(intro);
        // fillProfilePage has moved to page 1, so next2 with empty contact fields marks the
        // contact's first name.
        click(intro, R.id.boarding_btn_next2);
        assertEquals(str(R.string.required_firstname), error(intro, R.id.boarding_contact_label_firstname).toString());

        // Registers the same e-mail after step 1's check has passed, so only POST /accounts can
        // refuse it.
        createAccount("nora", "secret123");
        type(intro, R.id.boarding_contact_input_firstname, "Ben");
        type(intro, R.id.boarding_contact_input_phone, "0811111111");
        ((CustomSpinnerView) intro.findViewById(R.id.boarding_contact_spinner_relation)).setSelection(1);
        click(intro, R.id.boarding_btn_next2);
        assertEquals(str(R.string.dialog_signup_failed) + ". Email has already been taken", alert());
        assertTrue(intro.getBoardingFragment().isVisible());
        // The failed POST saves no token and keeps the boarding form open for another try.
        assertEquals("", APP.getStringPref(intro, "token"));
    }

    // The loading screen pulls what the server holds for the account into the local database,
    // every page of it (45 allergies are two pages).
    @Test
    public void loadingScreenDownloadsAccountData() throws Exception {
        String token = createAccount("pia", "secret123");
        int profileId = stored("profiles").get(0).getAsJsonObject().get("id").getAsInt();
        for (int i = 0; i < 45; i++) {
            // Forty-five allergies for the account's first profile, enough to need more than one
            // page from the server.
            api("POST", "/profiles/" + profileId + "/allergies", token, "{\"name\":\"Allergy " + i + "\",\"category_name\":\"food\"}");
        }
        DashboardActivity dash = logIn("pia", "secret123");
        // The download is asynchronous, so the test polls the local table until all 45 rows are
        // there.
        waitFor(() -> new Allergy(dash).getAllergyByProfile(profileId).size() == 45);
        int onServer = 0;
        // No vaccines are posted here; the count is of those the stub already holds for this
        // profile.
        for (JsonElement v : api("GET", "/stub/vaccines", null, null).getAsJsonArray()) {
            if (v.getAsJsonObject().get("profile_id").getAsInt() == profileId) onServer++;
        }
        // onServer is reassigned in the loop, so the lambda needs this effectively final copy.
        int expected = onServer;
        // A zero count would let the vaccine check pass without anything being downloaded.
        assertTrue(onServer > 0);
        waitFor(() -> new Vaccine(dash).getVaccineByProfile(profileId).size() == expected);
    }

    // Error path: a session the server no longer knows returns to the intro with its message.
    @Test
    public void loadingScreenWithRejectedSessionReturnsToIntro() throws Exception {
        newUser("rita");
        // Deleting the session on the server leaves the saved token unknown to it.
        api("DELETE", "/sessions", APP.getStringPref(app(), "token"), null);
        // Forces the route through the loading screen, which is where the rejected token is found.
        APP.setPreference(app(), "current_version", -1);
        Robolectric.buildActivity(StartActivity.class).setup();
        next(LoadingScreenActivity.class);
        next(IntroActivity.class);
        assertEquals("Invalid authentication token", alert());
        // The rejected session is cleared: the token becomes empty and the current account 0.
        assertEquals("", APP.getStringPref(app(), "token"));
        assertEquals(0, APP.getIntPref(app(), "current_account"));
    }

    // The bottom menu switches the five tab roots; a pushed page hides it and back returns.
    @Test
    public void dashboardTabsPushAndBack() throws Exception {
        DashboardActivity dash = newUser("sara");
        // Creates the update job service; the last checks wait for drug and medical question rows
        // in the local database.
        Robolectric.buildService(DbUpdateJobService.class).create();
        int[] tabs = {R.id.dashboard_tab_home, R.id.dashboard_tab_healthbook, R.id.dashboard_tab_doctors,
                R.id.dashboard_tab_calendar, R.id.dashboard_tab_more};
        Class<?>[] roots = {HomeFragment.class, HealthBookFragment.class, DoctorsFragment.class,
                CalendarFragment.class, MoreFragment.class};
        // tabs and roots are paired by index, so both arrays must keep the same order.
        for (int i = 0; i < tabs.length; i++) {
            click(dash, tabs[i]);
            // i changes each pass, so the lambda captures this per-pass copy instead.
            Class<?> root = roots[i];
            waitFor(() -> root.isInstance(dash.getSupportFragmentManager().findFragmentById(R.id.dashboard_content)));
            assertTrue(dash.findViewById(tabs[i]).isSelected());
        }
        // Returning to the health book tab first makes it the page back leads to.
        click(dash, R.id.dashboard_tab_healthbook);
        AllergyListFragment pushed = new AllergyListFragment();
        // The first profile of the current account supplies the id the list needs.
        pushed.initData(new Profile(dash).getAllAccountProfiles(APP.getIntPref(dash, "current_account")).get(0).getId(), false);
        dash.pushFragmentDashboard(pushed);
        idle();
        assertTrue(pushed.isVisible());
        // A pushed page hides the bottom menu; back brings it back with the tab root.
        assertEquals(View.GONE, dash.findViewById(R.id.dashboard_bottom_menu).getVisibility());
        assertEquals(View.VISIBLE, pushed.getView().findViewById(R.id.base_btn_add).getVisibility());
        dash.onBackPressed();
        idle();
        Fragment top = dash.getSupportFragmentManager().findFragmentById(R.id.dashboard_content);
        assertTrue(top instanceof HealthBookFragment);
        assertEquals(View.VISIBLE, dash.findViewById(R.id.dashboard_bottom_menu).getVisibility());

        // The drug and question data arrive asynchronously, so both are polled together before
        // their rows are read.
        waitFor(() -> new Drug(dash).getDrugCount() > 0 && new MedicalQuestion(dash).getQuestionById(1) != null);
        assertFalse(new Drug(dash).getDrugId(1).getName().isEmpty());
        assertFalse(new MedicalQuestion(dash).getQuestionById(1).getTitle_en().isEmpty());
    }
}
