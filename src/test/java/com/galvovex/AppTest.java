package com.galvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvovex.activity.DashboardActivity;
import com.galvovex.activity.IntroActivity;
import com.galvovex.activity.LoadingScreenActivity;
import com.galvovex.application.APP;
import com.galvovex.application.DBHelper;
import com.galvovex.database.Profile;
import com.galvovex.global.GlobalVar;
import com.galvovex.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.onesignal.OneSignal;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The app under Robolectric, talking to the stand-in server on a loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;

    /**
     * A new process: the database classes' static helpers and the global selection start empty, and
     * OneSignal sees no activity in front.
     */
    @Before
    public void freshProcess() throws Exception {
        services.clear();
        GlobalVar.setInstance(new GlobalVar());
        ReflectionHelpers.setStaticField(OneSignal.class, "foreground", false);
        for (String name : new File(Profile.class.getResource("Profile.class").toURI()).getParentFile().list()) {
            if (name.endsWith(".class") && !name.contains("$")) {
                for (Field f : Class.forName("com.galvovex.database." + name.replace(".class", "")).getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && f.getType() == DBHelper.class) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        }
    }

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("galvovex.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs an account up on the server directly, as another phone would; returns its token. */
    protected String createAccount(String username, String password, String... profileFields) throws Exception {
        String[] fields = {"email", username + "@mail.example", "username", username, "password", password,
                "password_confirmation", password, "profile[first_name]", username, "profile[last_name]", "Test",
                "contact[phone_number]", "0812345678", "contact[address]", "Main Street 1",
                "emergency_contact[first_name]", "Ema", "emergency_contact[last_name]", "Test",
                "emergency_contact[mobile_phone]", "0898765432", "emergency_contact[relationship]", "parent"};
        String[] all = Arrays.copyOf(fields, fields.length + profileFields.length);
        System.arraycopy(profileFields, 0, all, fields.length, profileFields.length);
        return form("POST", "/accounts", null, all).get("token").getAsString();
    }

    /** Sends a request to the server as another phone would; returns the JSON it answers. */
    protected JsonElement send(String method, String path, String token, String type, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("X-GalvoVex-Token", token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A JSON request to the app's API, as another phone would send it. */
    protected JsonElement api(String method, String path, String token, String json) throws Exception {
        return send(method, "/api/v7" + path, token, "application/json", json);
    }

    /** A JSON request with the logged-in app's session, as the account's other phone would send it. */
    protected JsonElement apiAsUser(String method, String path, String json) throws Exception {
        return api(method, path, APP.getStringPref(DashboardActivity.instance, "token"), json);
    }

    /** Sends a multipart form to the app's API, as the profile screens of another phone would. */
    protected JsonObject form(String method, String path, String token, String... fields) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            b.append("--b\r\nContent-Disposition: form-data; name=\"").append(fields[i]).append("\"\r\n\r\n")
                    .append(fields[i + 1]).append("\r\n");
        }
        return send(method, "/api/v7" + path, token, "multipart/form-data; boundary=b", b.append("--b--\r\n").toString())
                .getAsJsonObject();
    }

    /** What the server stored in a collection. */
    protected JsonArray stored(String collection) throws Exception {
        return api("GET", "/stub/" + collection, null, null).getAsJsonArray();
    }

    /** Starts the app and logs in through its screens; returns the dashboard it lands on. */
    protected DashboardActivity logIn(String username, String password) throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup();
        IntroActivity intro = next(IntroActivity.class);
        click(intro, R.id.intro_btn_login);
        type(intro, R.id.login_input_username, username);
        type(intro, R.id.login_input_password, password);
        click(intro, R.id.login_btn_login);
        next(LoadingScreenActivity.class);
        return next(DashboardActivity.class);
    }

    /** Creates an account and logs in with it. */
    protected DashboardActivity newUser(String username) throws Exception {
        createAccount(username, "secret123");
        return logIn(username, "secret123");
    }

    /** Runs the main looper, letting background tasks finish, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting");
    }

    /** Opens the profile selector from the toolbar and taps the row of the named profile. */
    protected static void selectProfile(String name) throws Exception {
        click(DashboardActivity.instance, R.id.actionbar_left_icon);
        RecyclerView list = (RecyclerView) DashboardActivity.instance.findViewById(R.id.myProfileList);
        waitFor(() -> row(list, name) != null);
        row(list, name).performClick();
        idle();
    }

    protected static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.profile_name);
            if (label.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Clicks a view of the activity and lets the app answer. */
    protected static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps a row of a list as a finger would (the app listens to touches, not clicks). */
    protected static void tapRow(RecyclerView list, int position) throws Exception {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        touch(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
    }

    /** A finger down and up at x, y of the view. */
    protected static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The rows a RecyclerView shows, laid out as on screen. */
    protected static List<View> rows(View root, int listId) {
        RecyclerView list = root.findViewById(listId);
        List<View> out = new ArrayList<>();
        if (list.getVisibility() != View.VISIBLE || list.getAdapter() == null) return out;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (h != null) out.add(h.itemView);
        }
        return out;
    }

    protected static void tap(View v) {
        v.performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view of the type in the view's tree. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The dialog on top, support-library dialogs included. */
    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the app's alert dialog, once one shows. */
    protected static String alert() throws Exception {
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.alert_content_text) != null);
        return text(dialog().getWindow().getDecorView(), R.id.alert_content_text);
    }

    /** The current page of the dashboard. */
    protected static Fragment page(DashboardActivity dash) {
        return dash.getSupportFragmentManager().findFragmentById(R.id.dashboard_content);
    }

    /** Waits until the dashboard shows a page of the type, resumed. */
    protected static <T extends Fragment> T waitForPage(DashboardActivity dash, Class<T> type) throws Exception {
        waitFor(() -> type.isInstance(page(dash)) && page(dash).isResumed());
        return type.cast(page(dash));
    }

    /** The services running in the app's process, one instance each, as on a device. */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * Starts, in order, the services the app has asked Android to start in its own process, as
     * Android would: created once, then each start delivered to that instance (a service declared
     * in another process doesn't run here).
     */
    @SuppressWarnings("unchecked")
    protected static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ServiceInfo info = app.getPackageManager().getServiceInfo(intent.getComponent(), 0);
            if (info.processName.equals(app.getPackageName())) {
                ServiceController<? extends Service> service = services.get(info.name);
                if (service == null) {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(info.name), intent).create();
                    services.put(info.name, service);
                }
                service.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    /** Types into an EditText of the activity. */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Allows location and gives the phone a known position, as its GPS last found it. */
    protected static void locate(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Taps the first marker of a map's view and returns the link the tap opened, or null. */
    protected static String directions(View map) {
        tap(((ViewGroup) map).getChildAt(0));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return opened == null ? null : opened.getAction() + " " + opened.getDataString();
    }

    /** Waits for the app to start an activity, and returns the intent. */
    protected static Intent nextStartedIntent() throws Exception {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity of the given class, and starts it. */
    protected static <T extends Activity> T next(Class<T> expected) throws Exception {
        Intent intent = nextStartedIntent();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
