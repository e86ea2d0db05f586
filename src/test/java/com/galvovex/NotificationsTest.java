/*
 * Robolectric tests that drive the app's notification features from end to end. Each test sets up
 * a user through inherited helpers and posts notifications to the stub server for one of the
 * account's profiles. It then opens the dashboard's notification list, taps a row, checks which
 * screen opens and what it shows, and checks the stored state after accepting, rejecting,
 * dismissing or following links. Push handling is exercised by calling the broadcast receiver and
 * the OneSignal handlers directly, with the activity either resumed or paused through reflection.
 * After clicks the main looper is idled so that fragment transactions run before the current page
 * is read.
 */
package com.galvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.activity.DashboardActivity;
import com.galvovex.activity.PhotoViewerActivity;
import com.galvovex.application.APP;
import com.galvovex.database.Profile;
import com.galvovex.database.Record;
import com.galvovex.entities.NotificationEntity;
import com.galvovex.fragment.MainNotificationFragment;
import com.galvovex.fragment.notification.DirectScanNotificationFragment;
import com.galvovex.fragment.notification.NotificationDetailFragment;
import com.google.gson.JsonObject;

import android.content.Context;
import com.galvovex.activity.FormActivity;
import com.galvovex.activity.LoadingScreenActivity;
import com.galvovex.application.Config;
import com.galvovex.application.GalvoVexBroadcastReceiver;
import com.galvovex.application.GalvoVexOneSignalOpenedHandler;
import com.galvovex.application.GalvoVexOneSignalReceiver;
import com.galvovex.fragment.dialog.NotifDialog;
import com.galvovex.fragment.notification.HealthStatusNotificationFragment;
import com.galvovex.fragment.notification.MedicalHistoryFormFragment;
import com.galvovex.fragment.notification.RequestNotificationDetailFragment;
import com.galvovex.fragment.notification.StatisticNotificationFragment;
import com.galvovex.fragment.notification.forDetail.DirectScanRecordDetailFragment;
import com.galvovex.fragment.notification.forDetail.DirectScanStatisticDetailFragment;
import com.galvovex.util.Constants;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import org.robolectric.util.ReflectionHelpers;
import static org.junit.Assert.assertNull;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class NotificationsTest extends AppTest {

    /** The phone's calendar provider: one calendar, and the events and alerts the app inserts. */
    public static class PhoneCalendar extends ContentProvider {
        /**
         * Static, so the list outlives any single provider instance. The calendar test reads index
         * 0 as the inserted event and index 1 as its reminder, so the order of inserts matters.
         */
        static final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            inserted.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri, selection, arguments and order are ignored. Every query returns the same
            // single row under the caller's projection, so the projection must have exactly two
            // columns or MatrixCursor.addRow throws IllegalArgumentException.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"7", "Family"});
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // The returned id is the list size after adding. The first insert yields id 1 and the
            // second yields id 2, so the app gets a distinct id for each row it creates.
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public String getType(Uri uri) {
            // This method and the two below report that nothing was done. No row is ever removed
            // or changed, so inserted only grows until the next onCreate.
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** The clinic sends a notification to the user's first profile; returns the stored notification. */
    private JsonObject notify(String fields) throws Exception {
        // Targets the first profile of the current account, as resolved by profileId.
        return notify(profileId(), fields);
    }

    private JsonObject notify(int profileId, String fields) throws Exception {
        // The body is built by plain concatenation with no escaping, so fields must be one or more
        // comma-separated JSON members without braces. For example, profile 5 with "title":"X"
        // gives {"profile_id":5,"title":"X"}. An empty fields string would leave a trailing comma.
        // getAsJsonObject throws if the response is not a JSON object.
        return api("POST", "/stub/notifications", null, "{\"profile_id\":" + profileId + "," + fields + "}").getAsJsonObject();
    }

    private static int profileId() {
        // Reads the current_account int preference, lists that account's profiles and takes the id
        // of the first one. get(0) throws if the account has no profile yet, so call this only
        // after the user is set up.
        return new Profile(RuntimeEnvironment.getApplication())
                .getAllAccountProfiles(APP.getIntPref(RuntimeEnvironment.getApplication(), "current_account")).get(0).getId();
    }

    /** Taps the bell on Home and waits for the list to load from the server. */
    private static ListView openList(DashboardActivity dash, int rows) throws Exception {
        // Clicks the action bar's right icon and requires the page it opens to be
        // MainNotificationFragment.
        click(dash, R.id.actionbar_right_icon);
        assertTrue(page(dash) instanceof MainNotificationFragment);
        ListView list = page(dash).getView().findViewById(R.id.notification_list_page_list);
        // The poll needs the adapter to exist and its count to equal rows exactly. A wrong
        // expected count never satisfies the condition.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /** Opens the list and taps the row with the title; returns the screen it opens. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T openRow(DashboardActivity dash, int rows, String title, Class<T> type) throws Exception {
        ListView list = openList(dash, rows);
        // Every row whose title matches is clicked, so duplicate titles cause more than one click.
        // If no title matches, nothing is clicked and the class assertion below fails.
        for (int i = 0; i < rows; i++) {
            if (((NotificationEntity) list.getAdapter().getItem(i)).getTitle().equals(title)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // The row click queues a fragment transaction on the main looper. Idling runs it so
        // page(dash) returns the new screen rather than the list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(type, page(dash).getClass());
        // The unchecked cast cannot fail here because the page's class was just asserted to equal
        // type.
        return (T) page(dash);
    }

    /** Waits for a recycler to lay out the view with the id, and clicks it. */
    private static void tapIn(RecyclerView list, int id) throws Exception {
        waitFor(() -> {
            // Each poll scrolls to the last item, so views that sit in the final item, such as
            // accept and reject buttons, get laid out before the lookup.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getVisibility() == View.VISIBLE && list.findViewById(id) != null;
        });
        // findViewById returns the first match in the recycler's view tree, so when several items
        // share the id, only that first one is clicked.
        list.findViewById(id).performClick();
    }

    private static View view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    private static String text(Fragment f, int id) {
        // Throws ClassCastException if the view with the id is not a TextView.
        return ((TextView) view(f, id)).getText().toString();
    }

    private static String dialogText() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // A missing dialog, a hidden dialog or a dialog without the content view all yield an
        // empty string instead of throwing. This lets waitFor keep polling until the expected text
        // appears.
        TextView content = d == null || !d.isShowing() ? null : d.findViewById(R.id.alert_content_text);
        return content == null ? "" : content.getText().toString();
    }

    @Test
    public void notificationListAndCounter() throws Exception {
        // Three notifications are posted, the second one marked read, before the list is opened.
        DashboardActivity dash = newUser("nina");
        notify("\"title\":\"Flu shots\",\"subtitle\":\"Clinic\"");
        notify("\"title\":\"Lab result\",\"type\":\"statistic\",\"read\":true");
        notify("\"title\":\"Checkup\",\"subtitle\":\"Clinic\"");
        ListView list = openList(dash, 3);
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.notification_single_subtitle);
        // Only checks that the first row renders some subtitle, not which notification it belongs
        // to.
        assertTrue(row.getText().length() > 0);
        TextView counter = dash.findViewById(R.id.dashboard_notif_counter);
        // The dashboard badge is expected to show the count 3 for the three posted notifications.
        assertEquals("3", counter.getText().toString());
    }

    @Test
    public void generalNotificationLinkPhotosAndCalendar() throws Exception {
        // sent for the account's second profile: its reminders are filed under it
        int kid = form("POST", "/profiles", createAccount("omar", "secret123"), "first_name", "Kid", "last_name", "Omar").get("id").getAsInt();
        // The second profile is created with the new account's token before logging in, so the
        // dashboard starts with both profiles available.
        DashboardActivity dash = logIn("omar", "secret123");
        // The provider must be registered under the calendar authority before the app queries or
        // inserts calendar data. create() also runs onCreate, which clears inserted.
        Robolectric.buildContentProvider(PhoneCalendar.class).create(CalendarContract.AUTHORITY);
        // Sent to the kid profile rather than the first profile, which is why the stored reminder
        // is later expected to carry that profile's id.
        notify(kid, "\"title\":\"Vaccines due\",\"content\":\"Two doses\",\"link\":\"http://example.org/v\","
                + "\"link_title\":\"Read more\",\"attachments\":[\"http://example.org/a.png\",\"http://example.org/b.png\"],"
                + "\"reminders\":[{\"name\":\"Polio\",\"at\":\"2030-01-05T08:00:00.000+0000\"}]");
        NotificationDetailFragment detail = openRow(dash, 1, "Vaccines due", NotificationDetailFragment.class);
        // The photo layout becomes visible only once the detail has loaded its attachments, so the
        // assertions below wait for it first.
        waitFor(() -> view(detail, R.id.notification_detail_photo_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(detail, R.id.notification_detail_reminder_layout).getVisibility());
        assertEquals(1, ((RecyclerView) view(detail, R.id.notification_detail_reminder_list)).getAdapter().getItemCount());
        assertEquals("Read more", text(detail, R.id.notification_detail_button));
        // Two attachments give a counter of "1 of 2". The next button advances it to "2 of 2".
        assertEquals("1 of 2", text(detail, R.id.notification_photo_count));
        view(detail, R.id.imbn_next_picture).performClick();
        assertEquals("2 of 2", text(detail, R.id.notification_photo_count));
        // Lets the pager settle on the new page before one of its picture views is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        view(detail, R.id.viewpager).findViewById(R.id.promotion_photo_picture).performClick();
        // getNextStartedActivity removes intents from the shadow's queue in start order, so the
        // viewer intent is read here and the link intent next.
        Intent viewer = shadowOf(dash).getNextStartedActivity();
        assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());

        view(detail, R.id.notification_detail_button).performClick();
        // The link button is expected to start an activity whose data is the notification's link.
        assertEquals("http://example.org/v", shadowOf(dash).getNextStartedActivity().getDataString());

        view(detail, R.id.notification_add_calendar_button).performClick();
        // The calendar button shows a selector dialog whose list comes from PhoneCalendar.query,
        // which always has exactly one calendar row.
        ListView calendars = ShadowDialog.getLatestDialog().findViewById(R.id.calendar_selector_listview);
        calendars.performItemClick(calendars.getAdapter().getView(0, null, calendars), 0, 0);
        assertEquals("Polio", PhoneCalendar.inserted.get(0).getAsString(CalendarContract.Events.TITLE));
        // The second insert is expected to be a reminder with MINUTES set to 360.
        assertEquals(Integer.valueOf(360), PhoneCalendar.inserted.get(1).getAsInteger(CalendarContract.Reminders.MINUTES));
        // Waits until the reminder has also been stored on the server. It must name the reminder
        // and belong to the kid profile.
        waitFor(() -> stored("reminders").size() == 1);
        assertEquals("Polio", stored("reminders").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(kid, stored("reminders").get(0).getAsJsonObject().get("profile_id").getAsInt());
    }

    @Test
    public void directScanAcceptLandsInHealthbook() throws Exception {
        DashboardActivity dash = newUser("pia");
        // A direct-scan notification carrying an event and one record that has a location.
        notify("\"title\":\"Scan from clinic\",\"type\":\"direct scan\",\"content\":\"Blood test\","
                + "\"event\":{\"title\":\"consultation\",\"date\":\"2024-03-01\"},"
                + "\"records\":[{\"type\":\"lab_result\",\"date\":\"2024-03-01\",\"location\":\"Clinic A\",\"notes\":\"HB\"}]");
        DirectScanNotificationFragment scan = openRow(dash, 1, "Scan from clinic", DirectScanNotificationFragment.class);
        // Taps the accept button, which sits in the recycler's last item.
        tapIn((RecyclerView) view(scan, R.id.notif_direct_scan_list), R.id.directscan_yesbtn);
        assertEquals(dash.getString(R.string.direct_scan_success), alert());
        JsonObject record = stored("records").get(0).getAsJsonObject();
        assertEquals("Clinic A", record.get("location").getAsString());
        // The accepted record is expected both on the server and in the local Record table, looked
        // up there by the server's id.
        assertEquals("Clinic A", new Record(dash).getRecordById(record.get("id").getAsInt()).getLocation());
    }

    @Test
    public void healthStatusReject() throws Exception {
        DashboardActivity dash = newUser("quin");
        // One soap with an event location and one record, so both the journal text and the record
        // layout are expected to appear.
        notify("\"title\":\"Visit summary\",\"type\":\"health status\",\"health_status\":{\"soaps\":[{\"event\":"
                + "{\"title\":\"consultation\",\"date\":\"2024-03-01\",\"location\":\"Clinic B\"}}],"
                + "\"records\":[{\"type\":\"laboratory_test\",\"date\":\"2024-03-01\",\"location\":\"Clinic B\"}]}");
        Fragment status = openRow(dash, 1, "Visit summary", HealthStatusNotificationFragment.class);
        // Waits until the soap's event location is bound to the journal location text before any
        // assertion runs.
        waitFor(() -> text(status, R.id.notif_journal_location_text).equals("Clinic B"));
        assertEquals(View.VISIBLE, view(status, R.id.notif_record_layout).getVisibility());
        view(status, R.id.notif_nobtn).performClick();
        assertEquals(dash.getString(R.string.rejected_data_success), alert());
        assertEquals("rejected", stored("notifications").get(0).getAsJsonObject().get("state").getAsString());
        // Rejecting stores no records and sets the notification's state to rejected.
        assertEquals(0, stored("records").size());
    }

    @Test
    public void healthStatusWithRecordsOnlyOpens() throws Exception {
        DashboardActivity dash = newUser("quin");
        // The soaps list is empty and only records are sent, so the screen must still open and
        // allow rejection.
        notify("\"title\":\"Lab results\",\"type\":\"health status\",\"health_status\":{\"soaps\":[],"
                + "\"records\":[{\"type\":\"laboratory_test\",\"date\":\"2024-03-01\",\"location\":\"Clinic B\"}]}");
        Fragment status = openRow(dash, 1, "Lab results", HealthStatusNotificationFragment.class);
        // Waits for the health-status layout to become visible instead of for a journal location,
        // since there is no soap to show.
        waitFor(() -> view(status, R.id.notif_health_status_layout).getVisibility() == View.VISIBLE);
        view(status, R.id.notif_nobtn).performClick();
        assertEquals(dash.getString(R.string.rejected_data_success), alert());
        assertEquals("rejected", stored("notifications").get(0).getAsJsonObject().get("state").getAsString());
    }

    @Test
    public void statisticAccept() throws Exception {
        DashboardActivity dash = newUser("rosa");
        // A statistic notification with one value for chart info id "1".
        notify("\"title\":\"Vitals\",\"type\":\"statistic\",\"statistics\":[{\"chart_info_id\":\"1\",\"value\":\"61\"}]");
        Fragment stat = openRow(dash, 1, "Vitals", StatisticNotificationFragment.class);
        tapIn((RecyclerView) view(stat, R.id.notif_direct_scan_list), R.id.directscan_yesbtn);
        // The chart with id 1 is expected to be shown, and saved, with the English name Weight.
        assertEquals("Weight", ((TextView) view(stat, R.id.medbook_detail_chart_name)).getText().toString());
        assertEquals(dash.getString(R.string.direct_scan_success), alert());
        JsonObject saved = stored("statistics").get(0).getAsJsonObject();
        assertEquals("61", saved.get("value").getAsString());
        // The saved statistic keeps the pushed value and gains the chart's English name.
        assertEquals("Weight", saved.get("name_en").getAsString());
    }

    @Test
    public void scannedRecordDetailAndValues() throws Exception {
        DashboardActivity dash = newUser("sam");
        // One laboratory-test record that has notes and one chart value, so both the record detail
        // and the value list have content.
        notify("\"title\":\"Lab scan\",\"type\":\"direct scan\",\"event\":{\"title\":\"consultation\"},"
                + "\"records\":[{\"type\":\"laboratory_test\",\"subtype\":\"blood\",\"date\":\"2024-03-01\",\"notes\":\"fasting\","
                + "\"chart_data\":[{\"name_en\":\"Glucose\",\"value\":\"95\",\"value_unit\":\"mg/dL\"}]}]");
        Fragment scan = openRow(dash, 1, "Lab scan", DirectScanNotificationFragment.class);
        RecyclerView rows = (RecyclerView) view(scan, R.id.notif_direct_scan_list);
        waitFor(() -> {
            // Scrolls to and waits for adapter position 1, the item expected to open the record
            // detail. Position 0 is not that item.
            rows.scrollToPosition(1);
            return rows.getVisibility() == View.VISIBLE && rows.findViewHolderForAdapterPosition(1) != null;
        });
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment record = page(dash);
        assertEquals(DirectScanRecordDetailFragment.class, record.getClass());
        // The record's notes are expected with their first letter capitalised.
        assertEquals("Fasting", text(record, R.id.base_detail_content_text));
        // The view button is expected to open the record's chart values as a new page, which the
        // looper idle makes current.
        view(record, R.id.base_detail_view_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment values = page(dash);
        assertEquals(DirectScanStatisticDetailFragment.class, values.getClass());
        ListView chart = (ListView) view(values, R.id.base_detail_list_view);
        // One chart_data entry gives exactly one row in the values list.
        assertEquals(1, chart.getAdapter().getCount());
    }

    @Test
    public void answerMedicalHistoryRequest() throws Exception {
        DashboardActivity dash = newUser("tara");
        // The request is posted only after the dashboard has stored a non-empty question_date
        // preference.
        waitFor(() -> !APP.getStringPref(dash, "question_date").isEmpty());
        notify("\"title\":\"Please fill in\",\"type\":\"medical_history_request\","
                + "\"medical_history_request\":{\"medical_question_ids\":[1,2]}");
        Fragment request = openRow(dash, 1, "Please fill in", RequestNotificationDetailFragment.class);
        // Waits until the detail shows a title and the server has marked the notification as read.
        waitFor(() -> !text(request, R.id.notification_detail_title).isEmpty() && stored("notifications").get(0)
                .getAsJsonObject().get("read").getAsBoolean());
        // Advances the main looper's clock by one second, so tasks posted with a delay up to that
        // long run before the button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        view(request, R.id.notification_detail_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment form = page(dash);
        assertEquals(MedicalHistoryFormFragment.class, form.getClass());
        android.view.ViewGroup questions = (android.view.ViewGroup) view(form, R.id.history_layout);
        assertEquals(2, questions.getChildCount());
        // Answers yes to the first question, which the server is expected to store as question id
        // 1 with answer 1.
        questions.getChildAt(0).findViewById(R.id.checbox_yes).performClick();
        view(form, R.id.history_submit_btn).performClick();
        // After submit, the request's state must become answered before the stored answer is read.
        waitFor(() -> "answered".equals(stored("medical_history_requests").get(0).getAsJsonObject().get("state").getAsString()));
        JsonObject answer = stored("medical_history").get(0).getAsJsonObject();
        assertEquals(1, answer.get("medical_history_question_id").getAsInt());
        assertEquals(1, answer.get("answer").getAsInt());
    }

    private static Intent parsePush(String payload) {
        // Builds the intent action and the com.parse.Data extra that the receiver reads. The
        // payload is a JSON string.
        return new Intent("com.parse.push.intent.OPEN").putExtra("com.parse.Data", payload);
    }

    @Test
    public void tipsPushOpensTipPage() throws Exception {
        DashboardActivity dash = newUser("uma");
        // Calls performPause through reflection so the dashboard counts as paused. The next test
        // shows the receiver behaves differently when it is not.
        ReflectionHelpers.callInstanceMethod(android.app.Activity.class, dash, "performPause");
        new GalvoVexBroadcastReceiver().onReceive(dash.getApplicationContext(), parsePush("{\"notify_type\":\"tips\",\"notify_id\":\"1\"}"));
        // The push first starts the dashboard, then the form activity. next is called in that same
        // order.
        next(DashboardActivity.class);
        FormActivity form = next(FormActivity.class);
        android.webkit.WebView page = form.findViewById(R.id.tips_webview);
        // The tips page URL is the API base followed by /tips/ and the notify_id, here 1.
        assertEquals(Config.getAPIUrl() + "/tips/1", shadowOf(page).getLastLoadedUrl());
        // Fetches the loaded URL to check that the served page holds the tip's text, not just that
        // the URL was set.
        String html = new String(new java.net.URL(shadowOf(page).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
        assertTrue(html.contains("Five habits for a healthy heart"));
    }

    @Test
    public void parsePushOpensDashboardOrNothing() throws Exception {
        DashboardActivity dash = newUser("vic");
        Context app = dash.getApplicationContext();
        new GalvoVexBroadcastReceiver().onReceive(app, parsePush("{\"notify_type\":\"news\",\"model_name\":\"notification\"}"));
        // While the dashboard is resumed, a news push starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ReflectionHelpers.callInstanceMethod(android.app.Activity.class, dash, "performPause");
        new GalvoVexBroadcastReceiver().onReceive(app, parsePush("{\"notify_type\":\"news\",\"model_name\":\"notification\"}"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), opened.getComponent().getClassName());
        // Once the dashboard is paused, the push opens the dashboard and passes model_name on as
        // PUSH_NOTIF_MODEL_NAME.
        assertEquals("notification", opened.getStringExtra("PUSH_NOTIF_MODEL_NAME"));
        // Changing the installed package's versionCode to 2 is expected to make the next push
        // start LoadingScreenActivity instead.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        new GalvoVexBroadcastReceiver().onReceive(app, parsePush("{\"notify_type\":\"news\"}"));
        assertEquals(LoadingScreenActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    private static OSNotificationOpenResult oneSignalOpen(String buttonId, String body) {
        // Builds an opened result whose single action button id carries buttonId and whose payload
        // body is body. The list is wrapped in an ArrayList so that it can be changed.
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.body = body;
        OSNotificationPayload.ActionButton button = new OSNotificationPayload.ActionButton();
        button.id = buttonId;
        result.notification.payload.actionButtons = new ArrayList<>(List.of(button));
        result.action = new OSNotificationAction();
        result.action.type = OSNotificationAction.ActionType.Opened;
        return result;
    }

    @Test
    public void oneSignalPushShowsAlertOrOpensDashboard() throws Exception {
        DashboardActivity dash = newUser("wes");
        // Sets the device location, which becomes the start point of the directions link checked
        // below.
        locate(-6.9034, 107.6186);
        // the account's second profile, whose band raised the alert on the other phone
        int oma = form("POST", "/profiles", APP.getStringPref(dash, "token"), "first_name", "Oma", "last_name", "Wes",
                "sex", "female", "contact[phone_number]", "0813999000", "contact[address]", "Jl. Kenanga 3").get("id").getAsInt();
        // Posts a safety alert for the second profile with its own coordinates, away from the
        // device's location.
        apiAsUser("POST", "/safety-alerts", "{\"profile_id\":\"" + oma + "\",\"safety_alerts\":{\"alert_msg\":\"Fell\","
                + "\"latitude\":\"-6.9147\",\"longitude\":\"107.6098\",\"severity\":\"High\"}}");
        // The alert's server id is passed as the action button id, so the handler can find the
        // alert.
        String alertId = server.store.all("safety_alerts").get(0).get("id").getAsString();
        GalvoVexOneSignalOpenedHandler handler = new GalvoVexOneSignalOpenedHandler((APP) dash.getApplication());
        handler.notificationOpened(oneSignalOpen(alertId, "Fell at home"));
        // Waits for the dialog to show its content, since the alert and profile details appear
        // only after loading.
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.alert_name) != null);
        View shown = dialog().getWindow().getDecorView();
        assertEquals("Oma Wes", text(shown, R.id.alert_name));
        assertEquals("0813999000", text(shown, R.id.alert_no_hp));
        assertEquals("Jl. Kenanga 3", text(shown, R.id.alert_address));
        idle();
        // Reads the markers list from the dialog's map object through reflection. The first marker
        // must sit at the alert's longitude.
        List<com.google.android.gms.maps.model.Marker> markers = ReflectionHelpers.getField(ReflectionHelpers.getField(NotifDialog.ins, "mMap"), "markers");
        assertEquals(107.6098, markers.get(0).getPosition().longitude, 1e-6);
        // The directions link runs from the device location to the alert location.
        assertEquals(Intent.ACTION_VIEW + " http://maps.google.com/maps?f=d&hl=en&saddr=-6.9034,107.6186&daddr=-6.9147,107.6098",
                directions(NotifDialog.ins.getFragmentManager().findFragmentById(R.id.map_safety).getView()));
        ReflectionHelpers.callInstanceMethod(android.app.Activity.class, dash, "performPause");
        // With the dashboard paused, button id "7" starts the dashboard instead of showing the
        // dialog.
        handler.notificationOpened(oneSignalOpen("7", "Needs help"));
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("7", Constants.NOTIF_ID);
        // The id and body are kept in static Constants fields, so their values stay visible to
        // later code in the same process.
        assertEquals("Needs help", Constants.NOTIF_BODY);
    }

    /** A OneSignal push that arrives while the app is closed is shown in its tint colour. */
    @Test
    public void arrivingOneSignalPushIsShownInTheTintColour() throws Exception {
        // No dashboard is created here, which mirrors a push that arrives while the app is closed.
        Context app = RuntimeEnvironment.getApplication();
        // OneSignal skips a push id that it has seen in this process, so each run sends a new one.
        Intent push = new Intent().putExtra("json_payload", "{\"alert\":\"Fell at home\",\"title\":\"Safety\","
                + "\"custom\":\"{\\\"i\\\":\\\"" + java.util.UUID.randomUUID() + "\\\"}\"}");
        // The intent carries the json_payload extra that the service reads when it handles the
        // work.
        GalvoVexOneSignalReceiver receiver = Robolectric.buildService(GalvoVexOneSignalReceiver.class, push).create().get();
        // onHandleWork is looked up on NotificationExtenderService and invoked on the receiver,
        // which runs the push through the library's handling path directly.
        ReflectionHelpers.callInstanceMethod(NotificationExtenderService.class, receiver, "onHandleWork",
                ReflectionHelpers.ClassParameter.from(Intent.class, push));
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The posted notification must use the app's tint colour and show the payload's alert
        // text.
        assertEquals(app.getResources().getColor(R.color.tint_color), shown.color);
        assertEquals("Fell at home", String.valueOf(shadowOf(shown).getContentText()));
    }

    @Test
    public void listRoutesByTypeAndReadingLowersCounter() throws Exception {
        DashboardActivity dash = newUser("xena");
        // Two notifications, a soap and a promotion, so the counter starts at 2.
        notify("\"title\":\"Soap note\",\"type\":\"soap\",\"event\":{\"title\":\"Follow-up\"},\"records\":[]");
        notify("\"title\":\"Promo\",\"type\":\"promotion\"");
        TextView counter = dash.findViewById(R.id.dashboard_notif_counter);
        // A soap notification is expected to open the same screen as a direct scan.
        Fragment soap = openRow(dash, 2, "Soap note", DirectScanNotificationFragment.class);
        // Right after the soap page opens, the counter still reads 2.
        assertEquals("2", counter.getText().toString());
        waitFor(() -> ((RecyclerView) view(soap, R.id.notif_direct_scan_list)).getVisibility() == View.VISIBLE);
        // Goes back and switches to the home tab before the list is opened again for the second
        // row.
        dash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        click(dash, R.id.dashboard_tab_home);
        openRow(dash, 2, "Promo", NotificationDetailFragment.class);
        // After the promotion has been opened, the counter drops to 1.
        assertEquals("1", counter.getText().toString());
    }

    @Test
    public void answeringTwiceShowsTheServerMessage() throws Exception {
        DashboardActivity dash = newUser("yara");
        notify("\"title\":\"Vitals\",\"type\":\"statistic\",\"statistics\":[{\"chart_info_id\":\"1\",\"value\":\"61\"}]");
        Fragment stat = openRow(dash, 1, "Vitals", StatisticNotificationFragment.class);
        tapIn((RecyclerView) view(stat, R.id.notif_direct_scan_list), R.id.directscan_yesbtn);
        // Waits for the success alert. Its button then leads back to the notification list, as the
        // assertion checks.
        alert();
        ShadowDialog.getLatestDialog().findViewById(R.id.deprecated_btn_update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(dash) instanceof MainNotificationFragment);
        // Switches to the home tab so the list can be opened again from the start.
        click(dash, R.id.dashboard_tab_home);
        Fragment again = openRow(dash, 1, "Vitals", StatisticNotificationFragment.class);
        // Answering the same statistic again, with the reject button this time, must show the
        // server's message in a dialog.
        tapIn((RecyclerView) view(again, R.id.notif_direct_scan_list), R.id.directscan_nobtn);
        waitFor(() -> dialogText().contains("already been answered"));
        // Only the first answer is stored, so the statistics count stays at 1.
        assertEquals(1, stored("statistics").size());
    }

    @Test
    public void dismissRemovesTheNotification() throws Exception {
        DashboardActivity dash = newUser("zoe");
        notify("\"title\":\"News\",\"link\":\"http://example.org/n\",\"link_title\":\"Open\"");
        Fragment detail = openRow(dash, 1, "News", NotificationDetailFragment.class);
        // Waits for the link button as a sign that the detail has finished loading before
        // dismissing.
        waitFor(() -> view(detail, R.id.notification_detail_button).getVisibility() == View.VISIBLE);
        view(detail, R.id.notification_dismiss_button).performClick();
        waitFor(() -> page(dash) instanceof MainNotificationFragment);
        // Dismissing sets the notification's resource_status to deleted on the server.
        assertEquals("deleted", stored("notifications").get(0).getAsJsonObject().get("resource_status").getAsString());
        ListView list = page(dash).getView().findViewById(R.id.notification_list_page_list);
        // The reloaded list must end up empty once the dismissed notification is gone.
        waitFor(() -> list.getAdapter().getCount() == 0);
    }
}
