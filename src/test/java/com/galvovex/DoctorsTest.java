/*
 * Tests the Doctors tab under Robolectric: searching and filtering clinics and doctors, asking to
 * connect, and the clinic and doctor detail pages with their maps and call buttons. It also covers
 * the inbox, a message thread with photo, reply and forward, and the compose screen's rules and
 * errors. openDoctors() logs a new user in, has the test server's /stub/connections link that
 * profile to the given partner ids, and waits for the three clinics, setting dash and pid for
 * everything after it. Messages are seeded through /stub/messages, and results are read back from
 * the server's stored records and from the intents the app starts. Activities the app starts are
 * built by hand from those intents, and their results are handed back with receiveResult.
 */
package com.galvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galvovex.activity.DashboardActivity;
import com.galvovex.activity.ManageActivity;
import com.galvovex.activity.PhotoViewerActivity;
import com.galvovex.application.APP;
import com.galvovex.database.Profile;
import com.galvovex.entities.DoctorEntity;
import com.galvovex.fragment.doctors.DetailClinicFragment;
import com.galvovex.fragment.doctors.DoctorsFragment;
import com.galvovex.fragment.doctors.MainMessageFragment;
import com.galvovex.fragment.doctors.MessageDetailFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DoctorsTest extends AppTest {

    /**
     * Dashboard the current test works through; openDoctors sets it, and the doctor detail test
     * swaps it after a recreate.
     */
    private DashboardActivity dash;
    /**
     * Id of the first profile of the current account, taken from the local Profile store; it goes
     * into the stub request bodies and the expected stored records.
     */
    private int pid;

    // ---- helpers ----

    /** Logs a new user in, lets the server connect the profile to the given partners, opens the Doctors tab. */
    private DoctorsFragment openDoctors(String user, int... connected) throws Exception {
        dash = newUser(user);
        pid = new Profile(dash).getAllAccountProfiles(APP.getIntPref(dash, "current_account")).get(0).getId();
        // Each id becomes one connection posted to the stub; with no ids the profile starts with
        // no connections.
        for (int id : connected) api("POST", "/stub/connections", null, "{\"profile_id\":" + pid + ",\"clinic_id\":" + id + "}");
        click(dash, R.id.dashboard_tab_doctors);
        DoctorsFragment f = (DoctorsFragment) top();
        // All three clinics must be listed before any test searches or taps rows.
        waitFor(() -> names(f.getView(), R.id.clinic_list).size() == 3);
        return f;
    }

    private Fragment top() {
        // Runs pending work first so that a fragment pushed by the last tap is on top when page()
        // reads it.
        idle();
        return page(dash);
    }

    private static List<String> names(View root, int listId) {
        List<String> out = new ArrayList<>();
        for (View row : rows(root, listId)) out.add(text(row, R.id.location_item_name));
        return out;
    }

    private static View row(View root, int listId, String name) {
        // The first row whose name matches wins; a missing row fails the test with its name in the
        // message.
        for (View row : rows(root, listId)) if (text(row, R.id.location_item_name).equals(name)) return row;
        throw new AssertionError("no row " + name);
    }

    private static void search(View root, int boxId, String text) {
        EditText box = root.findViewById(boxId);
        // The text alone doesn't search: the IME search action fired next starts it, as the
        // keyboard's search key would.
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Selects a tab as a tap on its indicator does (Robolectric's TabHost keeps no indicator views). */
    private static void tab(View root, int index) {
        ((TabHost) root.findViewById(R.id.tabHost)).setCurrentTab(index);
        // Runs the work the tab change posts before the caller reads the new tab.
        idle();
    }

    private static Dialog dialogAfterIdle() {
        // Runs posted work so that a dialog opened by the preceding click is shown before dialog()
        // reads it.
        idle();
        return dialog();
    }

    /** Opens the inbox from the Doctors tab's toolbar, taps the conversation, returns the thread. */
    private MessageDetailFragment openThread() throws Exception {
        // The inbox is expected to hold one conversation; position 0 is opened with a row view
        // built from the adapter.
        click(dash, R.id.actionbar_right_icon2);
        MainMessageFragment inbox = (MainMessageFragment) top();
        ListView list = inbox.getView().findViewById(R.id.message_list_page_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return (MessageDetailFragment) top();
    }

    /** The content of each message the thread shows. */
    private static List<String> messages(MessageDetailFragment thread) {
        List<String> out = new ArrayList<>();
        // Contents in the order the thread lists them, attachment rows included.
        for (View row : rows(thread.getView(), R.id.message_detail_page_list)) out.add(text(row, R.id.message_detail_single_content));
        return out;
    }

    // ---- one test per job ----

    @Test
    public void findClinicsAndDoctors() throws Exception {
        // dina is connected to clinic 102, the one the filter's connected choice keeps below.
        View v = openDoctors("dina", 102).getView();
        // The search ignores case here: "bandung" finds "Bandung Family Clinic".
        search(v, R.id.textSearchKlinik, "bandung");
        waitFor(() -> names(v, R.id.clinic_list).equals(List.of("Bandung Family Clinic")));
        tab(v, 1);
        waitFor(() -> names(v, R.id.doctor_list).size() == 3);
        // "paediatric" matches Budi Santoso, whom the doctor detail test shows as a Paediatrician,
        // so the doctor search looks past names.
        search(v, R.id.textSearchDoctor, "paediatric");
        waitFor(() -> names(v, R.id.doctor_list).equals(List.of("Budi Santoso")));

        click(dash, R.id.actionbar_right_icon);
        Dialog filter = dialogAfterIdle();
        // con_clinic keeps only connected partners: the connected clinic stays, and the doctor
        // list shows its empty view since no doctor is connected.
        tap(filter.findViewById(R.id.con_clinic));
        tap(filter.findViewById(R.id.yes_dialog));
        // Read straight after the tap, without waiting for a reload.
        assertEquals(List.of("Bandung Family Clinic"), names(v, R.id.clinic_list));
        assertEquals(View.VISIBLE, v.findViewById(R.id.emptyDoctor).getVisibility());

        // a second choice replaces the first
        click(dash, R.id.actionbar_right_icon);
        filter = dialogAfterIdle();
        tap(filter.findViewById(R.id.discon_clinic));
        tap(filter.findViewById(R.id.yes_dialog));
        // discon_clinic shows the two clinics that are not connected.
        assertEquals(List.of("Klinik Sehat Sentosa", "Surabaya Heart Centre"), names(v, R.id.clinic_list));
        click(dash, R.id.actionbar_right_icon);
        filter = dialogAfterIdle();
        tap(filter.findViewById(R.id.con_all));
        tap(filter.findViewById(R.id.yes_dialog));
        // con_all brings all three clinics back, although the clinic search box still holds
        // "bandung".
        assertEquals(3, names(v, R.id.clinic_list).size());
    }

    @Test
    public void requestConnection() throws Exception {
        View v = openDoctors("edo").getView();
        // With no connections, the connect icons on a clinic row and on a doctor row both send a
        // request.
        tap(row(v, R.id.clinic_list, "Klinik Sehat Sentosa").findViewById(R.id.connectClinic));
        tab(v, 1);
        waitFor(() -> names(v, R.id.doctor_list).size() == 3);
        tap(row(v, R.id.doctor_list, "Budi Santoso").findViewById(R.id.connectDoctor));
        // The doctor's request, sent last, is awaited; then both records are checked as pending
        // under the profile.
        waitFor(() -> stored("connections").toString().contains("\"clinic_id\":202"));
        String stored = stored("connections").toString();
        // The clinic row is stored as clinic 101 and the doctor row, also under clinic_id, as 202.
        assertTrue(stored, stored.contains("\"profile_id\":" + pid + ",\"clinic_id\":101,\"status\":\"pending\""));
        assertTrue(stored, stored.contains("\"profile_id\":" + pid + ",\"clinic_id\":202,\"status\":\"pending\""));
    }

    @Test
    public void clinicDetail() throws Exception {
        // fira is connected to 103, which the compose intent below shows is the Surabaya clinic.
        View list = openDoctors("fira", 103).getView();
        // locate gives the phone's start point for the directions link.
        locate(-7.2891, 112.6348);
        tap(row(list, R.id.clinic_list, "Surabaya Heart Centre"));
        DetailClinicFragment detail = (DetailClinicFragment) top();
        View v = detail.getView();
        // The e-mail is the field awaited; once it shows, the name, phone and services are read
        // without waiting.
        waitFor(() -> text(v, R.id.email_detail).equals("care@sbyheart.example"));
        assertEquals("Surabaya Heart Centre", text(v, R.id.nama_klinik_detail));
        assertEquals("0814-5550303", text(v, R.id.phone_detail));
        assertEquals(2, rows(v, R.id.clinicdetail_list_services).size());
        // The second tab holds the clinic's schedule, with one row.
        tab(v, 1);
        assertEquals(1, rows(v, R.id.clinicdetail_list2).size());
        ViewGroup map = (ViewGroup) detail.getChildFragmentManager().findFragmentById(R.id.map).getView();
        // The map view holds just one child, a label whose text begins with the clinic's name.
        assertEquals(1, map.getChildCount());
        assertTrue(((TextView) map.getChildAt(0)).getText().toString().startsWith("Heart Centre Surabaya"));
        // Directions run from the located phone to the clinic's position.
        assertEquals(Intent.ACTION_VIEW + " http://maps.google.com/maps?f=d&hl=en&saddr=-7.2891,112.6348&daddr=-7.2575,112.7521",
                directions(map));

        // The right toolbar icon dials the clinic's number through ACTION_DIAL, leaving the call
        // itself to the phone app.
        click(dash, R.id.actionbar_right_icon);
        Intent dial = nextStartedIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0814-5550303", dial.getDataString());

        // The second icon both puts a message thread on top and starts the compose screen, with
        // command 4 and the clinic's id passed as doctorId.
        click(dash, R.id.actionbar_right_icon2);
        assertTrue(top() instanceof MessageDetailFragment);
        Intent compose = nextStartedIntent();
        assertEquals(ManageActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals(4, compose.getIntExtra("command", 0));
        assertEquals(103, compose.getIntExtra("doctorId", 0));
        // Robolectric records started activities without launching them, so the compose screen is
        // built from its intent here.
        ManageActivity form = Robolectric.buildActivity(ManageActivity.class, compose).setup().get();
        type(form, R.id.compose_message_text, "Is Tuesday open?");
        click(form, R.id.compose_message_btn_done);
        // Sending finishes the compose activity; the thread is then stored with doctor_id 103.
        waitFor(form::isFinishing);
        assertTrue(stored("threads").toString().contains("\"doctor_id\":103"));
    }

    @Test
    public void doctorDetail() throws Exception {
        View list = openDoctors("gani").getView();
        locate(-6.9175, 107.6191);
        // A position is set but location permission is denied, so the marker has nothing to lead
        // from later.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tab(list, 1);
        waitFor(() -> names(list, R.id.doctor_list).size() == 3);
        tap(row(list, R.id.doctor_list, "Budi Santoso"));
        View v = top().getView();
        waitFor(() -> text(v, R.id.doctor_name).equals("Dr Budi Santoso"));
        assertEquals("Paediatrician", text(v, R.id.speciality_value));
        assertEquals("Children's health and immunisation.", text(v, R.id.about_value));
        assertEquals(1, rows(v, R.id.doctordetail_list2).size());
        // Days that don't follow each other are listed one by one.
        assertEquals("Mon, Wed, Fri", text(rows(v, R.id.doctordetail_list2).get(0), R.id.day_schedule));

        // the doctor has a contact phone and no WhatsApp number
        click(dash, R.id.actionbar_right_icon);
        assertEquals("tel:0813-5550212", nextStartedIntent().getDataString());

        // the page is recreated, as on a rotation, while the connect request runs
        v.findViewById(R.id.connect_detail).performClick();
        // recreate runs while the connect request is in flight; the old activity object is gone
        // afterwards, so dash is reloaded from DashboardActivity.instance.
        dash.recreate();
        idle();
        dash = DashboardActivity.instance;
        // The request still reaches the server, and the detail page comes back showing the
        // doctor's name.
        waitFor(() -> stored("connections").toString().contains("\"clinic_id\":202,\"status\":\"pending\""));
        waitFor(() -> text(top().getView(), R.id.doctor_name).equals("Dr Budi Santoso"));

        // the phone's position is known but location not allowed: the marker opens nothing and the page stays
        Fragment detail = top();
        assertNull(directions(detail.getChildFragmentManager().findFragmentById(R.id.map_doctor).getView()));
        assertSame(detail, top());
        // allowed, the page opened again leads from the phone to the doctor
        dash.onBackPressed();
        // Permission is granted only after leaving the page, so it is the reopened page that reads
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tap(row(top().getView(), R.id.doctor_list, "Budi Santoso"));
        waitFor(() -> text(top().getView(), R.id.doctor_name).equals("Dr Budi Santoso"));
        // The directions now run from the phone's located position to the doctor's.
        assertEquals(Intent.ACTION_VIEW + " http://maps.google.com/maps?f=d&hl=en&saddr=-6.9175,107.6191&daddr=-6.8915,107.6107",
                directions(top().getChildFragmentManager().findFragmentById(R.id.map_doctor).getView()));
    }

    @Test
    public void inbox() throws Exception {
        // hana is connected to doctor 201; the message is seeded only after the doctor list has
        // loaded.
        DoctorsFragment f = openDoctors("hana", 201);
        tab(f.getView(), 1);
        waitFor(() -> names(f.getView(), R.id.doctor_list).size() == 3);
        api("POST", "/stub/messages", null, "{\"profile_id\":" + pid + ",\"doctor_id\":201,\"content\":\"Please come in on Monday\"}");
        click(dash, R.id.actionbar_right_icon2);
        MainMessageFragment inbox = (MainMessageFragment) top();
        ListView list = inbox.getView().findViewById(R.id.message_list_page_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The row is built from the adapter rather than taken from the screen, so its texts can be
        // read before the click.
        View row = list.getAdapter().getView(0, null, list);
        // The inbox names the doctor with a "Dr " prefix and previews the message content.
        assertEquals("Dr Sari Wulandari", text(row, R.id.message_single_name));
        assertEquals("Please come in on Monday", text(row, R.id.message_single_preview));
        list.performItemClick(row, 0, 0);
        // Tapping the row opens the thread on top.
        assertTrue(top() instanceof MessageDetailFragment);
    }

    @Test
    public void threadReadReplyForwardPhoto() throws Exception {
        // Connecting to both 201 and 202 gives the forward step a second doctor to choose.
        DoctorsFragment f = openDoctors("iman", 201, 202);
        tab(f.getView(), 1);
        waitFor(() -> names(f.getView(), R.id.doctor_list).size() == 3);
        api("POST", "/stub/messages", null, "{\"profile_id\":" + pid + ",\"doctor_id\":201,\"content\":\"Please come in on Monday\"}");
        // The second seeded message has only an attachment, a file URL on the test server.
        api("POST", "/stub/messages", null, "{\"profile_id\":" + pid + ",\"doctor_id\":201,\"attachment\":\"" + server.url() + "/files/1/x.jpg\"}");
        MessageDetailFragment thread = openThread();
        // The text message comes first and the attachment second.
        waitFor(() -> messages(thread).size() == 2 && messages(thread).get(0).equals("Please come in on Monday"));

        // the photo opens in the viewer
        tap(rows(thread.getView(), R.id.message_detail_page_list).get(1).findViewById(R.id.message_detail_single_attachment_img));
        // Tapping the image of the second row opens the photo viewer with the attachment URL as
        // its image extra.
        Intent photo = nextStartedIntent();
        assertEquals(PhotoViewerActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(server.url() + "/files/1/x.jpg", photo.getStringExtra("image"));

        // reply through the compose screen
        tap(thread.getView().findViewById(R.id.message_detail_page_btn_compose));
        Intent composeIntent = nextStartedIntent();
        ManageActivity compose = Robolectric.buildActivity(ManageActivity.class, composeIntent).setup().get();
        type(compose, R.id.compose_message_text, "Monday is fine");
        click(compose, R.id.compose_message_btn_done);
        waitFor(compose::isFinishing);
        // Robolectric does not carry the finished compose screen's result back, so it is delivered
        // to the dashboard by hand; the thread then reloads and shows the reply.
        shadowOf(dash).receiveResult(composeIntent, Activity.RESULT_OK, new Intent());
        waitFor(() -> messages(thread).contains("Monday is fine"));

        // forward the doctor's first message to Dr Budi
        View first = rows(thread.getView(), R.id.message_detail_page_list).get(0);
        // A long press selects the message, which the forward icon then acts on.
        first.findViewById(R.id.message_detail_single_item).performLongClick();
        click(dash, R.id.actionbar_right_icon);
        ListView doctors = dialogAfterIdle().findViewById(R.id.doctor_selector_listview);
        // The doctor selector is searched by entity id 202; budi stays -1 when no entry has that
        // id.
        int budi = -1;
        for (int i = 0; i < doctors.getAdapter().getCount(); i++)
            if (((DoctorEntity) doctors.getAdapter().getItem(i)).getId() == 202) budi = i;
        doctors.performItemClick(doctors.getAdapter().getView(budi, null, doctors), budi, 0);
        // Forwarding opens a new thread page rather than returning to the one it came from.
        waitFor(() -> top() instanceof MessageDetailFragment && top() != thread);
        String stored = stored("messages").toString();
        // The forwarded text is stored prefixed with the original sender's name and a colon.
        assertTrue(stored, stored.contains("Sari Wulandari: Please come in on Monday"));
        MessageDetailFragment forwarded = (MessageDetailFragment) top();
        // The new thread holds the single forwarded message.
        waitFor(() -> messages(forwarded).size() == 1 && messages(forwarded).get(0).contains("Please come in on Monday"));
    }

    @Test
    public void newMessageWithPhoto() throws Exception {
        // joko is connected to 202, Budi Santoso, whose detail's second toolbar icon starts the
        // compose screen.
        DoctorsFragment f = openDoctors("joko", 202);
        tab(f.getView(), 1);
        waitFor(() -> names(f.getView(), R.id.doctor_list).size() == 3);
        tap(row(f.getView(), R.id.doctor_list, "Budi Santoso"));
        click(dash, R.id.actionbar_right_icon2);
        Intent composeIntent = nextStartedIntent();
        ManageActivity compose = Robolectric.buildActivity(ManageActivity.class, composeIntent).setup().get();
        // The compose screen names the doctor it writes to.
        assertEquals("Dr Budi Santoso", text(compose.getWindow().getDecorView(), R.id.compose_message_doctor_name));

        // A small file named rash.jpg is written to the cache directory; its Uri is what the
        // picker result returns below.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rash.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // Storage permissions are granted before attaching, so choosing a photo goes straight on
        // to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        type(compose, R.id.compose_message_text, "A rash since Sunday");
        click(compose, R.id.compose_message_btn_attach);
        tap(dialogAfterIdle().findViewById(R.id.compose_attach_dialog_choosephoto));
        Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
        // The photo choice starts a chooser for a result, answered below with the file's Uri.
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // A picked photo makes the photo area visible.
        assertEquals(View.VISIBLE, compose.findViewById(R.id.compose_message_photo_layout).getVisibility());
        click(compose, R.id.compose_message_btn_done);
        waitFor(compose::isFinishing);

        String stored = stored("messages").toString();
        // The message is stored with its text and marked as an attachment.
        assertTrue(stored, stored.contains("\"content\":\"A rash since Sunday\""));
        assertTrue(stored, stored.contains("\"message_type\":\"attachment\""));
        // The compose screen finishes with RESULT_OK, the result the reply test hands back so that
        // the thread reloads.
        assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());
    }

    // ---- rules and error paths ----

    @Test
    public void composeNeedsTextOrPhotoAndShowsServerErrors() throws Exception {
        DoctorsFragment f = openDoctors("kiki", 201);
        tab(f.getView(), 1);
        waitFor(() -> names(f.getView(), R.id.doctor_list).size() == 3);
        tap(row(f.getView(), R.id.doctor_list, "Sari Wulandari"));
        click(dash, R.id.actionbar_right_icon2);
        ManageActivity compose = Robolectric.buildActivity(ManageActivity.class, nextStartedIntent()).setup().get();
        // With no text and no photo, sending only alerts and stores nothing.
        click(compose, R.id.compose_message_btn_done);
        assertEquals(compose.getString(R.string.please_insert_message_attachment), alert());
        assertEquals("[]", stored("messages").toString());
        // Dismissing the alert lets the next alert() read the new one.
        ShadowDialog.getLatestDialog().dismiss();

        // With the server stopped, the send fails: the alert starts with the failure message, a
        // period and a space, with the error's own text after them, and the screen stays open so
        // the typed text is kept.
        server.stop();
        type(compose, R.id.compose_message_text, "Hello");
        click(compose, R.id.compose_message_btn_done);
        assertTrue(alert().startsWith(compose.getString(R.string.send_message_failed) + ". "));
        assertFalse(compose.isFinishing());
    }

    @Test
    public void forwardNeedsASelectionAndAnotherConnectedDoctor() throws Exception {
        // lina has no connections, yet a message from doctor 201 can still be seeded into her
        // inbox.
        DoctorsFragment f = openDoctors("lina");
        tab(f.getView(), 1);
        waitFor(() -> names(f.getView(), R.id.doctor_list).size() == 3);
        api("POST", "/stub/messages", null, "{\"profile_id\":" + pid + ",\"doctor_id\":201,\"content\":\"Results are in\"}");
        MessageDetailFragment thread = openThread();
        waitFor(() -> messages(thread).size() == 1);
        // Select mode is entered with no message picked, so forwarding refuses.
        click(dash, R.id.actionbar_select_btn);
        click(dash, R.id.actionbar_right_icon);
        assertEquals(dash.getString(R.string.select_at_least_one_message), alert());
        ShadowDialog.getLatestDialog().dismiss();
        // Once a message is picked, forwarding still refuses, as no connected doctor exists to
        // receive it.
        rows(thread.getView(), R.id.message_detail_page_list).get(0).findViewById(R.id.message_detail_single_item).performLongClick();
        click(dash, R.id.actionbar_right_icon);
        assertEquals(dash.getString(R.string.you_dont_have_connected_clinic), alert());
    }

    @Test
    public void onlyDisconnectedPartnersCanBeRequested() throws Exception {
        // mira is connected to 101 and not to 102.
        View v = openDoctors("mira", 101).getView();
        // Counts the dialogs shown so far, to see whether a tap adds one.
        int shown = ShadowDialog.getShownDialogs().size();
        // Tapping connect on the clinic that is already connected opens no dialog.
        tap(row(v, R.id.clinic_list, "Klinik Sehat Sentosa").findViewById(R.id.connectClinic));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // The disconnected clinic's connect icon opens one dialog, and the request is stored as
        // pending.
        tap(row(v, R.id.clinic_list, "Bandung Family Clinic").findViewById(R.id.connectClinic));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        waitFor(() -> stored("connections").toString().contains("\"clinic_id\":102,\"status\":\"pending\""));
        // The connection made through the stub shows on the server as connected.
        assertTrue(stored("connections").toString().contains("\"status\":\"connected\""));
    }
}
