/*
 * Exercises the More tab: password change, logout, help and privacy pages, the offline switch, the
 * language change and safety monitoring. Each is checked against the test server or the stored
 * preferences. moreTab is the shared entry point: it runs the started services and waits until the
 * tab's account setting row exists. serverLogIn checks passwords directly against the server,
 * bypassing the app.
 */
package com.galvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Rect;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.galvovex.activity.DashboardActivity;
import com.galvovex.application.APP;
import com.galvovex.database.DBLanguage;
import com.galvovex.fragment.healthbook.labtest.LabTestFragment;
import com.galvovex.fragment.healthbook.labtest.ProfileRecordFrament;
import com.galvovex.fragment.more.ChangeLanguageFragment;
import com.galvovex.fragment.more.ChangePasswordFragment;
import com.galvovex.fragment.more.DetailContentFragment;
import com.galvovex.global.GlobalVar;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Each test builds its own user through the inherited helpers and reads the inherited test server.
 */
public class MoreTest extends AppTest {

    private static DashboardActivity moreTab(DashboardActivity dash) throws Exception {
        // Started services run first, so the dashboard has finished its startup work before the
        // tab opens.
        runStartedServices();
        click(dash, R.id.dashboard_tab_more);
        // The tab's page counts as shown only once its view exists and contains the account
        // setting row.
        waitFor(() -> page(dash).getView() != null && page(dash).getView().findViewById(R.id.accountSetting) != null);
        return dash;
    }

    private int serverLogIn(String username, String password) throws Exception {
        // Posts the identifier and password as JSON to the session endpoint and returns only the
        // HTTP status, so callers compare it with 200.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/v7/sessions").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(("{\"identifier\":\"" + username + "\",\"password\":\"" + password + "\"}")
                .getBytes(StandardCharsets.UTF_8));
        return c.getResponseCode();
    }

    /** Change the password; a mismatch is refused, and then only the new one logs in. */
    @Test
    public void changePassword() throws Exception {
        DashboardActivity dash = moreTab(newUser("frank"));
        click(dash, R.id.accountSetting);
        ChangePasswordFragment form = waitForPage(dash, ChangePasswordFragment.class);
        EditText current = form.getView().findViewById(R.id.change_pass_current);
        EditText fresh = form.getView().findViewById(R.id.change_pass_new);
        EditText confirm = form.getView().findViewById(R.id.change_pass_confirm);

        current.setText("secret123");
        fresh.setText("newsecret1");
        confirm.setText("newsecret2");
        // A new password that differs from its confirmation is refused in the form, with the
        // change_password_alert text.
        click(dash, R.id.change_pass_btn);
        TextInputLayout confirmLayout = form.getView().findViewById(R.id.change_pass_confrim_layout);
        assertEquals(dash.getString(R.string.change_password_alert), String.valueOf(confirmLayout.getError()));

        current.setText("wrongpass");
        confirm.setText("newsecret1");
        click(dash, R.id.change_pass_btn);
        // A wrong current password brings up a dialog, and the old password must still log in
        // afterwards.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(200, serverLogIn("frank", "secret123"));

        current.setText("secret123");
        click(dash, R.id.change_pass_btn);
        // The change reaches the server asynchronously, hence the wait; after it, the old password
        // must fail.
        waitFor(() -> serverLogIn("frank", "newsecret1") == 200);
        assertTrue(serverLogIn("frank", "secret123") != 200);
    }

    /** Log out; the session ends on the server and the app is back at its start. */
    @Test
    public void logOut() throws Exception {
        DashboardActivity dash = moreTab(newUser("gina"));
        // The token is read before logout so it can be tried against the server afterwards.
        String token = APP.getStringPref(dash, "token");
        click(dash, R.id.setting_btn_logout);
        // The left button of the confirmation dialog confirms the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.loading_dialog_left_button).performClick();
        waitFor(() -> APP.getStringPref(dash, "token").isEmpty());
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/v9/programs").openConnection();
        c.setRequestProperty("X-GalvoVex-Token", token);
        // A request that carries the old token must now get an error status of 400 or above.
        assertTrue(c.getResponseCode() >= 400);
        next(StartActivity.class);
    }

    /** Jobs 81 to 83: the help and privacy pages open in the app; the care address opens the e-mail apps; the offline switch is kept. */
    @Test
    public void helpPageAndOfflineSwitch() throws Exception {
        DashboardActivity dash = moreTab(newUser("hank"));
        Switch offline = dash.findViewById(R.id.setting_switch_offline_mode);
        offline.performClick();
        // The stored ONLINE_MODE preference must match the switch's new checked state.
        assertEquals(offline.isChecked(), APP.getBooleanPref(dash, "ONLINE_MODE"));

        TextView care = dash.findViewById(R.id.setting_text_customer);
        ((Spanned) care.getText()).getSpans(0, care.length(), ClickableSpan.class)[0].onClick(care);
        // The started intent carries the e-mail intent in its EXTRA_INTENT extra.
        Intent email = nextStartedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("care@app.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        click(dash, R.id.more_help);
        DetailContentFragment help = waitForPage(dash, DetailContentFragment.class);
        WebView web = help.getView().findViewById(R.id.tips_webview);
        // The help page loads its address into the WebView and sets the action bar title.
        assertEquals("https://app.example/helps/faq", shadowOf(web).getLastLoadedUrl());
        assertEquals("Help", text(dash.getWindow().getDecorView(), R.id.actionbar_title));

        dash.onBackPressed();
        click(dash, R.id.privacy_policy);
        // Both pages use the same class, so the wait needs a DetailContentFragment other than the
        // help page.
        waitFor(() -> page(dash) instanceof DetailContentFragment && page(dash) != help);
        WebView privacy = page(dash).getView().findViewById(R.id.tips_webview);
        assertEquals("https://app.example/helps/privacy", shadowOf(privacy).getLastLoadedUrl());
    }

    /** Choosing Indonesian is stored and the app restarts in it: its own text is Indonesian, and "all records" still lists them. */
    @Test
    public void changeLanguage() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DashboardActivity dash = moreTab(newUser("ivan"));
        click(dash, R.id.change_language);
        ChangeLanguageFragment language = waitForPage(dash, ChangeLanguageFragment.class);
        language.getView().findViewById(R.id.change_language_indonesian).performClick();
        // Tapping the language row stores the code "in" as the first DBLanguage entry.
        assertEquals("in", new DBLanguage(dash).getAllLanguage().get(0).getLanguage());
        // The app restarts through StartActivity and then opens the dashboard again.
        next(StartActivity.class);
        dash = moreTab(next(DashboardActivity.class));
        assertEquals("Lainnya", text(dash.getWindow().getDecorView(), R.id.dashboard_tab_more));
        assertEquals("Kirimkan masukan Anda ke care@app.example", text(dash.getWindow().getDecorView(), R.id.setting_text_customer));
        assertEquals("Mode offline", text(dash.getWindow().getDecorView(), R.id.setting_switch_offline_mode));

        // A record for the selected profile is created through the API so that the records list
        // has content.
        apiAsUser("POST", "/records", "{\"profile_id\":" + GlobalVar.getInstance().getSelectedProfile()
                + ",\"type\":\"imaging\",\"subtype\":\"x_ray\",\"date\":\"2024-03-05\"}");
        click(dash, R.id.dashboard_tab_healthbook);
        // Position 3 is the lab test menu, whose first row lists all records.
        tapRow((RecyclerView) dash.findViewById(R.id.menuHealthBook), 3);
        waitForPage(dash, LabTestFragment.class);
        tapRow((RecyclerView) dash.findViewById(R.id.menuLabTest), 0);
        ProfileRecordFrament all = waitForPage(dash, ProfileRecordFrament.class);
        waitFor(() -> rows(all.getView(), R.id.swipe_target).size() == 1);
        // The x_ray subtype is shown with its Indonesian label.
        assertEquals("Rontgen", text(rows(all.getView(), R.id.swipe_target).get(0), R.id.medbook_element_type_text));
    }

    /** Safety monitoring on sends the location status to the server. */
    @Test
    public void safetyMonitoring() throws Exception {
        DashboardActivity dash = moreTab(newUser("jane"));
        click(dash, R.id.heartrate_deteksi);
        // scrolled to, then a finger on the toggle where the screen shows it
        View toggle = dash.findViewById(R.id.heart_rate_activate), root = dash.getWindow().getDecorView();
        // Waits for layout, since a toggle of zero height cannot yet be scrolled to or touched.
        waitFor(() -> toggle.getHeight() > 0);
        toggle.requestRectangleOnScreen(new Rect(0, 0, toggle.getWidth(), toggle.getHeight()), true);
        int[] at = new int[2];
        toggle.getLocationInWindow(at);
        // The touch lands at the toggle's centre, in window coordinates taken after the scroll.
        touch(root, at[0] + toggle.getWidth() / 2f, at[1] + toggle.getHeight() / 2f);
        waitFor(() -> server.store.all("active_locations").size() == 1);
        JsonObject sent = server.store.all("active_locations").get(0);
        // Once monitoring is on, the stored gps_status is the string "1".
        assertEquals("1", sent.get("gps_status").getAsString());
    }
}
