/*
 * Robolectric tests of the health book's record screens: the lab-test menu, each category's record
 * grid, the add and edit form with its four attachment pickers, the record detail and its chart,
 * sharing, deletion and the guards for empty selection, bad addresses and no connection. Records
 * and attachments are usually placed on the test server first, then the UI is driven the way a
 * user would drive it, and the assertions read both the views and the rows the server stored. The
 * helpers assume a dashboard returned by newUser and chain from the health book tab to the
 * lab-test menu to a category's list; later steps depend on the earlier ones having finished.
 */
package com.galvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.galvovex.activity.AlbumVideoActivity;
import com.galvovex.activity.FormActivity;
import com.galvovex.activity.PDFBrowserActivity;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.activity.PhotoViewerActivity;
import com.galvovex.application.APP;
import com.galvovex.database.Doctor;
import com.galvovex.fragment.healthbook.healthdata.ChartVisualFragments;
import com.galvovex.fragment.healthbook.labtest.LabTestFragment;
import com.galvovex.fragment.healthbook.labtest.MedbookDetailFragments;
import com.galvovex.fragment.healthbook.labtest.MedbookStatisticDetailFragments;
import com.galvovex.fragment.healthbook.labtest.ProfileRecordFrament;
import com.galvovex.global.GlobalVar;
import com.galvovex.model.Response.SyncDoctorResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class RecordsTest extends AppTest {

    /** Healthbook tab, then "Lab test". */
    private static void openLabTest(DashboardActivity dash) throws Exception {
        // Row 3 of the health book menu is the entry these tests treat as the lab-test page, and
        // waitForPage blocks until that fragment is shown.
        click(dash, R.id.dashboard_tab_healthbook);
        tapRow((RecyclerView) dash.findViewById(R.id.menuHealthBook), 3);
        waitForPage(dash, LabTestFragment.class);
    }

    /** Opens the record list of the category at the position of the lab-test menu; waits for its sync. */
    private static void openCategory(DashboardActivity dash, int position) throws Exception {
        // Waiting until the activity stops syncing makes the grid show what the server holds, so
        // row counts asserted right after this call are not read from a half-loaded list.
        openLabTest(dash);
        tapRow((RecyclerView) dash.findViewById(R.id.menuLabTest), position);
        waitForPage(dash, ProfileRecordFrament.class);
        waitFor(() -> !dash.isActivitySyncing());
    }

    private int profileId() {
        // Records created through addRecordOnServer and shares checked later are tied to this
        // profile, so it must be read after newUser has selected one.
        return GlobalVar.getInstance().getSelectedProfile();
    }

    private JsonObject addRecordOnServer(String type, String subtype, String location) throws Exception {
        // The JSON is built by plain concatenation with nothing escaped, so type, subtype and
        // location must not contain quotes or backslashes; the returned object carries the
        // server's id, which the tests use to look the record up again.
        return apiAsUser("POST", "/records", "{\"profile_id\":" + profileId() + ",\"type\":\"" + type + "\",\"subtype\":\""
                + subtype + "\",\"date\":\"2024-03-05\",\"location\":\"" + location + "\",\"doctor_name\":\"Dr Ana\"}")
                .getAsJsonObject();
    }

    private static int rows(RecyclerView list) {
        // Counts the adapter's items, not laid-out children, so rows that are off screen still
        // count.
        return list.getAdapter().getItemCount();
    }

    private static void clickInDialog(int id) {
        // Acts on whichever dialog is currently shown, then idles so the click's effects run
        // before the next assertion.
        dialog().findViewById(id).performClick();
        idle();
    }

    private static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    private static void clickRow(RecyclerView list, int position) throws Exception {
        // A row's view holder exists only once the list has bound it, so the click waits for it; a
        // position past the end makes waitFor time out instead of failing at once.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private JsonObject serverRecord(int id) {
        // Looks the record up in the server's store by id; if no record has that id, get() throws
        // NoSuchElementException.
        return server.store.all("records").stream().filter(r -> r.get("id").getAsInt() == id).findFirst().get();
    }

    /** Picks the entry at the position of the record-type spinner. */
    private static void pickType(FormActivity activity, int position) {
        // Clicking the spinner opens its choices in a dialog; the entry is clicked by position, so
        // each test's position is tied to the order of the type list.
        activity.findViewById(R.id.record_add_type).performClick();
        ((ListView) dialog().findViewById(R.id._lsvw_11)).performItemClick(null, position, position);
        idle();
    }

    /** Attachment button, then the picker entry at the position; returns the intent the picker was started with. */
    private static Intent choosePicker(FormActivity activity, int position) throws Exception {
        // Positions in the picker list are 0 camera, 1 gallery, 2 video and 3 PDF, as the intents
        // asserted in addRecordUploadsPhotosVideoAndPdf show.
        click(activity, R.id.record_add_attachment_button);
        ((ListView) dialog().findViewById(R.id.selection_dialog_list)).performItemClick(null, position, position);
        idle();
        // getNextStartedActivityForResult consumes the recorded start, so each call returns the
        // intent of the picker just chosen rather than an earlier one.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static File file(String name, byte[] data) throws Exception {
        // Files go into the app's cache directory, which exists under Robolectric without any
        // storage permission.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    private static byte[] jpeg() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // A blank 4 by 4 bitmap compressed at quality 90 gives a small but valid JPEG for the
        // upload and photo viewer paths.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static Intent picked(String path) {
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(1, new File(path).getName(), path, true));
        // Wraps one Image under the "images" extra, the result shape the gallery and video pickers
        // are answered with in these tests; the file name is taken from the last part of the path.
        return new Intent().putParcelableArrayListExtra("images", images);
    }

    /** Uploads a file to a record on the server, as the app's attachment upload does. */
    private void attachOnServer(int recordId, String name, String type, byte[] data) throws Exception {
        // Writes straight to the server's attachment endpoint for the record, bypassing the app,
        // so a record can start out with attachments before the UI is opened.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/v7/records/" + recordId + "/attachments").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The request is authorised with the token the app stored in its preferences, so it runs
        // as the logged-in user and needs DashboardActivity.instance to be set.
        c.setRequestProperty("X-GalvoVex-Token", APP.getStringPref(DashboardActivity.instance, "token"));
        // The boundary is the single letter b; the body written below is one part header, the raw
        // bytes and the closing --b-- line, each separated by CRLF as multipart requires.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        OutputStream out = c.getOutputStream();
        out.write(("--b\r\nContent-Disposition: form-data; name=\"attachments[0][file]\"; filename=\"" + name
                + "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(data);
        out.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
        // Asking for the response code sends the request; any status other than 200 fails the test
        // here.
        assertEquals(200, c.getResponseCode());
    }

    /** Taps the toolbar's overflow icon and the entry of its popup menu. */
    private static void overflow(DashboardActivity dash, int itemId) throws Exception {
        click(dash, R.id.actionbar_right_icon);
        // The overflow menu is a popup window, so its list is found in the latest popup's content
        // rather than in the activity's views.
        ListView items = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        // Every entry whose id matches is clicked; if no entry matches, nothing is clicked and the
        // test goes on with no menu action taken.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /** A clinic sends a scanned record with its values, and the user accepts it (as the notification screen does). */
    private void acceptScannedRecord(String values) throws Exception {
        // The notification is posted through api, not apiAsUser, in the role of the clinic; its
        // single record is a blood test whose chart_data array is inserted as given, so values
        // must be a valid JSON array.
        int notification = api("POST", "/stub/notifications", null, "{\"profile_id\":" + profileId() + ",\"type\":\"direct_scan\","
                + "\"records\":[{\"type\":\"laboratory_test\",\"subtype\":\"blood_test\",\"date\":\"2024-03-05\",\"chart_data\":"
                + values + "}]}").getAsJsonObject().get("id").getAsInt();
        // Accepting through the user's API turns the scanned record into one of the profile's
        // records, which the grid then lists.
        apiAsUser("PUT", "/confirmation/notify/" + notification + "/direct_scan/accept", "{}");
    }

    /** Selection mode, the first record of the grid, then the share icon: the share picker opens. */
    private static void shareFirstRecord(DashboardActivity dash) throws Exception {
        // Entering selection mode first is needed, since a row tap outside it opens the record
        // instead of selecting it.
        click(dash, R.id.actionbar_select_btn);
        clickRow((RecyclerView) dash.findViewById(R.id.swipe_target), 0);
        click(dash, R.id.actionbar_select_share);
    }

    private JsonObject lastShare() {
        List<JsonObject> shares = server.store.all("shares");
        // Returns the newest share; when the store holds no shares, get(-1) throws.
        return shares.get(shares.size() - 1);
    }

    @Test
    public void labTestMenuOpensEachCategory() throws Exception {
        DashboardActivity dash = newUser("rita");
        openLabTest(dash);
        RecyclerView rowsView = (RecyclerView) dash.findViewById(R.id.menuLabTest);
        // The lab-test menu is expected to list ten categories.
        assertEquals(10, rows(rowsView));
        // Position 2 is expected to open the CT scan category, as both the fragment's subtype and
        // the toolbar title assert.
        tapRow(rowsView, 2);
        ProfileRecordFrament list = waitForPage(dash, ProfileRecordFrament.class);
        assertEquals("ct_scan", list.subtypeDocument);
        assertEquals("CT Scan", ((TextView) dash.findViewById(R.id.actionbar_title)).getText().toString());
    }

    @Test
    public void recordListSelectsAndDeletesRecords() throws Exception {
        DashboardActivity dash = newUser("rudi");
        JsonObject first = addRecordOnServer("laboratory_test", "blood_test", "Lab Prodia");
        addRecordOnServer("laboratory_test", "blood_test", "Lab Kimia");
        // The CT scan record belongs to another category, so of the three records only the two
        // blood tests should appear in category 1.
        addRecordOnServer("imaging", "ct_scan", "RS Medika");
        openCategory(dash, 1);
        RecyclerView grid = (RecyclerView) dash.findViewById(R.id.swipe_target);
        waitFor(() -> rows(grid) == 2);

        click(dash, R.id.actionbar_select_btn);
        // Row 1 holds the record created first, which is why the assertion below expects exactly
        // that record to be marked deleted.
        clickRow(grid, 1);
        assertEquals("1 " + dash.getString(R.string.selected_item),
                ((TextView) dash.findViewById(R.id.actionbar_selection_title)).getText().toString());
        click(dash, R.id.actionbar_select_delete);
        assertEquals(dash.getString(R.string.delete_record_alert3), alert());
        clickInDialog(R.id.deprecated_btn_update);
        waitFor(() -> rows(grid) == 1);
        // Deletion is soft on the server: the record stays in the store with resource_status set
        // to deleted.
        assertEquals("deleted", serverRecord(first.get("id").getAsInt()).get("resource_status").getAsString());
        // The menu animator back on child 0 shows that the toolbar left selection mode after the
        // delete.
        assertEquals(0, dash.menuAnimator.getDisplayedChild());
    }

    @Test
    public void addRecordUploadsPhotosVideoAndPdf() throws Exception {
        DashboardActivity dash = newUser("sinta");
        // The camera and storage permissions are granted up front so the picker dialog does not
        // stop to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as on a device, the public DCIM folder lies inside the external storage the FileProvider shares
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        openCategory(dash, 1);
        click(dash, R.id.medbook_btn_add);
        FormActivity activity = next(FormActivity.class);
        // Type position 5 is expected to save as laboratory_test with subtype blood_test, as
        // asserted after saving.
        pickType(activity, 5);
        type(activity, R.id.record_add_location_text, "Lab Prodia");
        type(activity, R.id.record_add_doctor_text, "Dr Ana");

        Intent camera = choosePicker(activity, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is written where the camera would have put it: the first path segment of the
        // output URI is dropped and the rest is resolved under external storage, so for example
        // /root/DCIM/a.jpg becomes DCIM/a.jpg there.
        Files.write(new File(Environment.getExternalStorageDirectory(), shot.getPath().replaceFirst("/[^/]+/", "")).toPath(), jpeg());
        // The camera result carries no data, since the app already knows the output URI it handed
        // out.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Intent gallery = choosePicker(activity, 1);
        assertEquals(AlbumSelectActivity.class.getName(), gallery.getComponent().getClassName());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, picked(file("scan.jpg", jpeg()).getPath()));
        Intent video = choosePicker(activity, 2);
        assertEquals(AlbumVideoActivity.class.getName(), video.getComponent().getClassName());
        shadowOf(activity).receiveResult(video, Activity.RESULT_OK, picked(file("echo.mp4", new byte[]{0, 0, 0, 24}).getPath()));
        Intent pdf = choosePicker(activity, 3);
        assertEquals(PDFBrowserActivity.class.getName(), pdf.getComponent().getClassName());
        shadowOf(activity).receiveResult(pdf, Activity.RESULT_OK,
                new Intent().putExtra("fileName", file("result.pdf", "%PDF-1.4".getBytes()).getPath()));
        // Idling lets all four results be processed before the attachment counter is read.
        idle();
        assertEquals(activity.getString(R.string.attachment) + " ( 4 )",
                ((TextView) activity.findViewById(R.id.record_add_attachment_text)).getText().toString());

        click(activity, R.id.record_add_done_btn);
        // The form finishes only after the save completes, so the server's store is read after
        // that.
        waitFor(activity::isFinishing);
        JsonObject saved = server.store.all("records").get(0);
        assertEquals("laboratory_test", saved.get("type").getAsString());
        assertEquals("blood_test", saved.get("subtype").getAsString());
        assertEquals("Lab Prodia", saved.get("location").getAsString());
        List<String> kinds = new ArrayList<>();
        saved.getAsJsonArray("attachments").forEach(a -> kinds.add(a.getAsJsonObject().get("attachment_type").getAsString()));
        // The server keeps attachments in the order they were added: camera photo, gallery photo,
        // video, PDF.
        assertEquals(List.of("image", "image", "video", "pdf"), kinds);
    }

    @Test
    public void recordDetailOpensAttachmentEditsAndDeletes() throws Exception {
        DashboardActivity dash = newUser("dewi");
        int id = addRecordOnServer("laboratory_test", "blood_test", "Lab Prodia").get("id").getAsInt();
        attachOnServer(id, "xray.jpg", "image/jpeg", jpeg());
        openCategory(dash, 1);
        clickRow((RecyclerView) dash.findViewById(R.id.swipe_target), 0);
        MedbookDetailFragments detail = waitForPage(dash, MedbookDetailFragments.class);
        View v = detail.getView();
        // Attachments load after the detail page appears, so the test waits until the counter text
        // ends with "( 1 )".
        waitFor(() -> ((TextView) v.findViewById(R.id.base_detail_attachment_text)).getText().toString().endsWith("( 1 )"));
        assertEquals("Lab Test - Blood Test", ((TextView) v.findViewById(R.id.base_detail_title_text)).getText().toString());
        assertTrue(((TextView) v.findViewById(R.id.base_detail_info_text)).getText().toString().contains("Lab Prodia"));

        clickRow((RecyclerView) v.findViewById(R.id.base_detail_attachment_view), 0);
        PhotoViewerActivity photo = next(PhotoViewerActivity.class);
        // Tapping the attachment opens the photo viewer with the attachment list passed as a
        // serializable extra.
        assertTrue(photo.getIntent().getSerializableExtra("attachments") != null);

        overflow(dash, R.id.menu_edit);
        FormActivity edit = next(FormActivity.class);
        // The edit form is filled from the record, so the location field starts with the stored
        // value.
        assertEquals("Lab Prodia", ((TextView) edit.findViewById(R.id.record_add_location_text)).getText().toString());
        type(edit, R.id.record_add_location_text, "RS Medika");
        click(edit, R.id.record_add_done_btn);
        waitFor(edit::isFinishing);
        assertEquals("RS Medika", serverRecord(id).get("location").getAsString());
        // Saving the edit must keep the attachment that was already on the server; exactly one is
        // expected.
        assertEquals(1, serverRecord(id).getAsJsonArray("attachments").size());

        overflow(dash, R.id.menu_delete);
        assertEquals(dash.getString(R.string.delete_alert), alert());
        clickInDialog(R.id.deprecated_btn_update);
        // After confirming deletion the dashboard returns to the record list.
        waitFor(() -> page(dash) instanceof ProfileRecordFrament);
        assertEquals("deleted", serverRecord(id).get("resource_status").getAsString());
    }

    @Test
    public void recordValuesOpenTheirChart() throws Exception {
        DashboardActivity dash = newUser("wati");
        // One scanned chart value is accepted, so the record's detail has values to show.
        acceptScannedRecord("[{\"chart_info_id\":6,\"value\":\"95\",\"time\":\"2024-03-05T08:00:00.000+0700\"}]");
        openCategory(dash, 1);
        clickRow((RecyclerView) dash.findViewById(R.id.swipe_target), 0);
        View detail = waitForPage(dash, MedbookDetailFragments.class).getView();
        // The view button is shown only once the record's values have loaded, so the click waits
        // for it.
        waitFor(() -> detail.findViewById(R.id.base_detail_view_button).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.base_detail_view_button).performClick();
        idle();
        ListView values = (ListView) waitForPage(dash, MedbookStatisticDetailFragments.class).getView().findViewById(R.id.base_detail_list_view);
        assertEquals(1, values.getAdapter().getCount());
        // The adapter builds the row directly, so its text can be read without laying out the
        // list.
        View row = values.getAdapter().getView(0, null, values);
        assertEquals("Fasting blood glucose", ((TextView) row.findViewById(R.id.medbook_detail_chart_name)).getText().toString());
        assertEquals("95", ((TextView) row.findViewById(R.id.medbook_detail_chart_value)).getText().toString());
        // Clicking the value row opens its chart page, which waitForPage then expects.
        values.performItemClick(row, 0, 0);
        idle();
        waitForPage(dash, ChartVisualFragments.class);
    }

    @Test
    public void sharePickerSendsToDoctorByMailAndAsPdf() throws Exception {
        DashboardActivity dash = newUser("yuni");
        int id = addRecordOnServer("laboratory_test", "blood_test", "Lab Prodia").get("id").getAsInt();
        // a doctor the profile is connected with, as the doctors screen stores it
        apiAsUser("POST", "/stub/connections", "{\"profile_id\":" + profileId() + ",\"clinic_id\":201,\"status\":\"connected\"}");
        JsonObject sari = apiAsUser("GET", "/doctors/" + profileId() + "/all", null).getAsJsonArray().get(0).getAsJsonObject();
        // The first doctor returned is stored locally the way the doctors screen stores it, since
        // the share dialog's doctor list reads that local store.
        new Doctor(dash).parseDoctor(new Gson().fromJson(sari, SyncDoctorResponse.class), profileId());
        openCategory(dash, 1);

        shareFirstRecord(dash);
        clickInDialog(R.id.share_doctor_layout);
        ((ListView) dialog().findViewById(R.id.doctor_selector_listview)).performItemClick(null, 0, 0);
        idle();
        waitFor(() -> server.store.all("shares").size() == 1);
        // A share to a doctor is stored on the server under the clinic's id as provider_id.
        assertEquals("201", lastShare().get("provider_id").getAsString());
        assertEquals("sari@sehat-sentosa.example", lastShare().get("recipient").getAsString());
        // The confirmation dialog shows up asynchronously; its text is expected to end with the
        // recipient's address.
        waitFor(() -> dialog().findViewById(R.id.alert_content_text) != null
                && dialogText(R.id.alert_content_text).endsWith("sari@sehat-sentosa.example"));

        shareFirstRecord(dash);
        clickInDialog(R.id.share_mail_layout);
        android.app.AlertDialog ask = (android.app.AlertDialog) dialog();
        ((EditText) shadowOf(ask).getView()).setText("family@mail.example");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        waitFor(() -> server.store.all("shares").size() == 2);
        assertEquals("family@mail.example", lastShare().get("recipient").getAsString());
        waitFor(() -> dialog().findViewById(R.id.alert_content_text) != null
                && dialogText(R.id.alert_content_text).endsWith("family@mail.example"));
        // The shared items hold the record picked in the grid, checked by its server id.
        assertEquals(id, lastShare().getAsJsonArray("items").get(0).getAsJsonObject().get("id").getAsInt());

        shareFirstRecord(dash);
        clickInDialog(R.id.share_pdf_layout);
        // Downloading a PDF first asks for confirmation through this alert.
        assertEquals(dash.getString(R.string.download_pdf_alert), alert());
        clickInDialog(R.id.deprecated_btn_update);
        // The browser intent is started after a server round trip, so the test waits for it before
        // taking it.
        waitFor(() -> shadowOf(dash).peekNextStartedActivity() != null);
        Intent browser = shadowOf(dash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The intent's URL is fetched from the test server, and the document's text is expected to
        // include the record's location.
        String shared = new String(new URL(browser.getDataString()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(shared.contains("Lab Prodia"));
    }

    @Test
    public void addFormAsksForTypeAttachmentAndOtherText() throws Exception {
        DashboardActivity dash = newUser("nina");
        // Only the storage permissions are granted here, which is enough for the gallery picker
        // used below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openCategory(dash, 0);
        click(dash, R.id.medbook_btn_add);
        FormActivity activity = next(FormActivity.class);
        // Saving an empty form gives two errors at once: an alert about the missing attachment and
        // an error under the type spinner.
        click(activity, R.id.record_add_done_btn);
        assertEquals(activity.getString(R.string.alert_attachment), alert());
        assertEquals(activity.getString(R.string.record_type_error),
                ((TextView) activity.findViewById(R.id.spinner_label_error)).getText().toString());

        // Type position 8 is expected to save as type others, which needs the extra text field
        // filled in.
        pickType(activity, 8);
        Intent gallery = choosePicker(activity, 1);
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, picked(file("scan.jpg", jpeg()).getPath()));
        click(activity, R.id.record_add_done_btn);
        TextInputLayout other = (TextInputLayout) activity.findViewById(R.id.record_add_other_layout);
        // Without that text the field shows the empty alert and nothing reaches the server, as the
        // next assertion checks.
        assertEquals(activity.getString(R.string.empty_alert), String.valueOf(other.getError()));
        assertTrue(server.store.all("records").isEmpty());

        type(activity, R.id.record_add_other_text, "Allergy panel");
        click(activity, R.id.record_add_done_btn);
        waitFor(activity::isFinishing);
        JsonObject saved = server.store.all("records").get(0);
        assertEquals("others", saved.get("type").getAsString());
        // For the others type the free text entered becomes the subtype.
        assertEquals("Allergy panel", saved.get("subtype").getAsString());
    }

    @Test
    public void editWithoutAnAttachmentDeletesItOnServer() throws Exception {
        DashboardActivity dash = newUser("lina");
        int id = addRecordOnServer("imaging", "ct_scan", "RS Medika").get("id").getAsInt();
        attachOnServer(id, "front.jpg", "image/jpeg", jpeg());
        attachOnServer(id, "side.jpg", "image/jpeg", jpeg());
        openCategory(dash, 2);
        clickRow((RecyclerView) dash.findViewById(R.id.swipe_target), 0);
        View detail = waitForPage(dash, MedbookDetailFragments.class).getView();
        // Two attachments were added on the server, so the detail must show "( 2 )" before
        // editing.
        waitFor(() -> ((TextView) detail.findViewById(R.id.base_detail_attachment_text)).getText().toString().endsWith("( 2 )"));
        overflow(dash, R.id.menu_edit);
        FormActivity edit = next(FormActivity.class);
        RecyclerView attachments = (RecyclerView) edit.findViewById(R.id.record_add_attachment_view);
        waitFor(() -> attachments.findViewHolderForAdapterPosition(0) != null);
        // Removing the first attachment in the form changes only local state until the form is
        // saved.
        attachments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add_record_delete_btn).performClick();
        idle();
        click(edit, R.id.record_add_done_btn);
        waitFor(edit::isFinishing);
        List<String> states = new ArrayList<>();
        serverRecord(id).getAsJsonArray("attachments").forEach(a -> states.add(a.getAsJsonObject().get("resource_status").getAsString()));
        // The server keeps both attachments but marks the removed one as deleted, while the kept
        // one stays new.
        assertEquals(List.of("deleted", "new"), states);
    }

    @Test
    public void recordDeletedOnAnotherPhoneShowsTheServerAnswer() throws Exception {
        DashboardActivity dash = newUser("tono");
        int id = addRecordOnServer("laboratory_test", "blood_test", "Lab Prodia").get("id").getAsInt();
        openCategory(dash, 1);
        RecyclerView grid = (RecyclerView) dash.findViewById(R.id.swipe_target);
        // The grid has loaded the record before the server deletes it, so the app still lists a
        // record that no longer exists.
        waitFor(() -> rows(grid) == 1);
        // The record is deleted through the API behind the app's back.
        apiAsUser("POST", "/records/batch_delete", "{\"ids\":[" + id + "]}");

        shareFirstRecord(dash);
        clickInDialog(R.id.share_mail_layout);
        android.app.AlertDialog ask = (android.app.AlertDialog) dialog();
        ((EditText) shadowOf(ask).getView()).setText("family@mail.example");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> dialog().findViewById(R.id.alert_content_text) != null
                && dialogText(R.id.alert_content_text).equals("Resource not found"));
        assertTrue(server.store.all("shares").isEmpty());
        clickInDialog(R.id.deprecated_btn_update);

        // Leaving selection mode lets the tap below open the record instead of selecting it.
        click(dash, R.id.actionbar_cancel_text);
        clickRow(grid, 0);
        waitForPage(dash, MedbookDetailFragments.class);
        waitFor(() -> dialog().findViewById(R.id.alert_content_text) != null
                && dialogText(R.id.alert_content_text).equals(dash.getString(R.string.record_deleted_alert)));
        clickInDialog(R.id.deprecated_btn_update);
        waitForPage(dash, ProfileRecordFrament.class);
        waitFor(() -> rows(grid) == 0);
    }

    @Test
    public void recordListGuardsSelectionAddressAndConnection() throws Exception {
        DashboardActivity dash = newUser("eka");
        addRecordOnServer("laboratory_test", "blood_test", "Lab Prodia");
        openCategory(dash, 1);
        waitFor(() -> rows((RecyclerView) dash.findViewById(R.id.swipe_target)) == 1);
        click(dash, R.id.actionbar_select_btn);
        // Share and delete with nothing selected each give the empty-selection alert and do
        // nothing else.
        click(dash, R.id.actionbar_select_share);
        assertEquals(dash.getString(R.string.error_empty_selection), alert());
        click(dash, R.id.actionbar_select_delete);
        assertEquals(dash.getString(R.string.error_empty_selection), alert());
        click(dash, R.id.actionbar_cancel_text);

        // shareFirstRecord enters selection mode again, since the cancel above left it.
        shareFirstRecord(dash);
        clickInDialog(R.id.share_mail_layout);
        android.app.AlertDialog ask = (android.app.AlertDialog) dialog();
        ((EditText) shadowOf(ask).getView()).setText("family-at-mail");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Invalid Email Address", alert());
        assertTrue(server.store.all("shares").isEmpty());

        // With no active network, sharing shows the offline alert, and the add button shows the
        // offline mode alert instead of opening the form.
        shadowOf((ConnectivityManager) dash.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(dash, R.id.actionbar_select_share);
        assertEquals(dash.getString(R.string.error_connection_offline), alert());
        click(dash, R.id.medbook_btn_add);
        assertEquals(dash.getString(R.string.offline_mode), alert());
        // peekNextStartedActivity being null proves the add button started no activity while
        // offline.
        assertTrue(shadowOf(dash).peekNextStartedActivity() == null);
    }
}
