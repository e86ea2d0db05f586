package com.galvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.galvovex.activity.DashboardActivity;
import com.galvovex.activity.IntroActivity;
import com.galvovex.activity.LoadingScreenActivity;
import com.galvovex.application.DBHelper;
import com.galvovex.database.Profile;
import com.galvovex.global.GlobalVar;
import com.galvovex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** The app under Robolectric, talking to the stand-in server on a loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;

    /** A new process: the database classes' static helpers and the global selection start empty. */
    @Before
    public void freshProcess() throws Exception {
        services.clear();
        GlobalVar.setInstance(new GlobalVar());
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

    /** Signs an account up on the server directly, as another phone would. */
    protected void createAccount(String username, String password) throws Exception {
        String[][] fields = {{"email", username + "@mail.example"}, {"username", username}, {"password", password},
                {"password_confirmation", password}, {"profile[first_name]", username}, {"profile[last_name]", "Test"},
                {"contact[phone_number]", "0812345678"}, {"contact[address]", "Main Street 1"},
                {"emergency_contact[first_name]", "Ema"}, {"emergency_contact[last_name]", "Test"},
                {"emergency_contact[mobile_phone]", "0898765432"}, {"emergency_contact[relationship]", "parent"}};
        StringBuilder body = new StringBuilder();
        for (String[] f : fields) {
            body.append("--b\r\nContent-Disposition: form-data; name=\"").append(f[0]).append("\"\r\n\r\n")
                    .append(f[1]).append("\r\n");
        }
        body.append("--b--\r\n");
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/v7/accounts").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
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

    /** Clicks a view of the activity and lets the app answer. */
    protected static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of a list as a finger would (the app listens to touches, not clicks). */
    protected static void tapRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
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

    /** Waits for the app to start an activity of the given class, and starts it. */
    protected static <T extends Activity> T next(Class<T> expected) throws Exception {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
