/*
 * Robolectric tests of the band features. They pair a simulated band from Home, then check
 * heart-rate and out-of-range safety alerts, the hourly activity sync, mirrored phone
 * notifications and the smart alarm. The app's services run under test control: pump advances the
 * main looper and the services' handler threads, creates each started service once and hands it
 * later intents, and passes selected status broadcasts to UiBroadcastReceiver in place of the
 * system. Each test gets a fresh GlobalVar and a new band before it runs; afterwards the band is
 * powered off, the services are destroyed and the bus's default instance is cleared.
 */
package com.galvovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.galvovex.activity.DashboardActivity;
import com.galvovex.fit.ble.BleCommunicationService;
import com.galvovex.fit.ble.communication.ServiceStatusType;
import com.galvovex.fit.ble.communication.UiBroadcastReceiver;
import com.galvovex.database.HeartRateSettings;
import com.galvovex.fit.activeandroid.query.Select;
import com.galvovex.fit.component.ScanForBandDialog;
import com.galvovex.fit.database.AlertNotification;
import com.galvovex.fit.database.HeartRateEntry;
import com.galvovex.fit.database.MiBandActivityData;
import com.galvovex.fit.database.MiBandAlarm;
import com.galvovex.fit.database.MiBandAlarmsManager;
import com.galvovex.fit.miband.AlertNotificationsService;
import com.galvovex.fit.miband.UICommunicationService;
import com.galvovex.global.GlobalVar;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class WearableTest extends AppTest {
    /** Statuses that only repeat, in the UI process, events the band side already posts on the one shared bus. */
    private static final EnumSet<ServiceStatusType> SAME_EVENT = EnumSet.of(ServiceStatusType.STATUS_HEART_RATE,
            ServiceStatusType.STATUS_STEPS, ServiceStatusType.STATUS_SYNC_FINISHED, ServiceStatusType.STATUS_FIRMWARE_UPDATE);

    /**
     * Service controllers by class name, so a service started again is given the new intent
     * instead of being created a second time.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * How many broadcast intents pump has already handled, so each one is delivered at most once.
     */
    private int statusesSeen;
    private FakeMiBand band;
    private Application app;

    @Before
    public void bluetooth() {
        app = RuntimeEnvironment.getApplication();
        // A fresh GlobalVar keeps state from one test out of the next.
        GlobalVar.setInstance(new GlobalVar());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Receivers of this type registered with the application are removed, so status broadcasts
        // reach UiBroadcastReceiver only through pump and its SAME_EVENT filter.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver() instanceof UiBroadcastReceiver) {
                app.unregisterReceiver(w.getBroadcastReceiver());
            }
        }
        band = new FakeMiBand("C8:0F:10:00:00:01");
    }

    @After
    public void powerOff() throws Exception {
        // Powering off the band first stops it from talking to services that are about to be
        // destroyed.
        band.powerOff();
        for (ServiceController<? extends Service> c : services.values()) {
            c.destroy();
        }
        // Clearing EventBus's static default instance through reflection makes the next test start
        // with a new bus and no leftover subscribers.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * Runs the main looper like waitFor, and plays the system's part between the app's two processes:
     * services it starts are created and handed their intent, and the BLE side's status broadcasts
     * reach UiBroadcastReceiver.
     */
    private void pump(Callable<Boolean> condition) throws Exception {
        pump(Duration.ofMillis(100), condition);
    }

    private void pump(Duration step, Callable<Boolean> condition) throws Exception {
        // The limit is sixty seconds of wall-clock time, not of looper time; when the condition is
        // not met by then, the test fails.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            // Each loop moves the main looper's clock by one step and runs what became due; with
            // 10-second steps a minute of app time takes six loops.
            shadowOf(Looper.getMainLooper()).idleFor(step);
            // The services' handler threads first run what the clock made due, so that they and the
            // system's part below never run the app's code at the same time.
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            Intent started;
            // Started services are handed their intents in the order they were started, and
            // services started while handling these are picked up in the same loop.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                start(started);
            }
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            // Only broadcasts addressed to UiBroadcastReceiver are passed on, and those whose
            // arg_action_event is in SAME_EVENT are skipped.
            while (statusesSeen < sent.size()) {
                Intent status = sent.get(statusesSeen++);
                if (status.getComponent() != null && status.getComponent().getClassName().equals(UiBroadcastReceiver.class.getName())
                        && !SAME_EVENT.contains(status.getSerializableExtra("arg_action_event"))) {
                    new UiBroadcastReceiver().onReceive(app, status);
                }
            }
            if (condition.call()) {
                return;
            }
            // The short sleep gives threads outside the loopers time to run before the next check.
            Thread.sleep(5);
        }
        fail("timed out waiting");
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> c = services.get(name);
        if (c == null) {
            // The first intent for a service builds and creates it; the cast is needed because the
            // class comes from the intent's component name.
            c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            services.put(name, c);
        }
        // Each intent, new service or not, is passed to onStartCommand with flags 0 and start id
        // 1.
        c.withIntent(intent).startCommand(0, 1);
    }

    private ScanForBandDialog scanDialog(DashboardActivity dashboard) {
        // Returns the first ScanForBandDialog among the dashboard's fragments, or null while none
        // is attached.
        for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
            if (f instanceof ScanForBandDialog) {
                return (ScanForBandDialog) f;
            }
        }
        return null;
    }

    /** Logs in, then pairs the band from Home the way the user does; returns the dashboard. */
    private DashboardActivity pairFromHome(String user) throws Exception {
        DashboardActivity dashboard = newUser(user);
        // Pairing waits until the UI service, the BLE service and the database job service all
        // exist.
        pump(() -> UICommunicationService.getInstance() != null && BleCommunicationService.getInstance() != null
                && com.galvovex.api.DbUpdateJobService.instan != null);
        // The band advertises before the scan dialog opens, so the scan can list it.
        band.advertise();
        dashboard.findViewById(R.id.add_device).performClick();
        pump(() -> scanDialog(dashboard) != null && scanDialog(dashboard).getView() != null);
        ListView list = scanDialog(dashboard).getView().findViewById(R.id.band_scan_list);
        pump(() -> list.getAdapter().getCount() > 0);
        // The first scan result is clicked with its adapter view, then pump waits until the UI
        // service reports a connection.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        pump(() -> UICommunicationService.getInstance().isConnected());
        return dashboard;
    }

    @Test
    public void pairBandFromHome() throws Exception {
        DashboardActivity dashboard = pairFromHome("wendy");
        assertTrue(band.authorised);
        // A successful pairing shows a toast that starts with the connect string.
        assertEquals(dashboard.getString(R.string.connect) + " : Mi Band 2", ShadowToast.getTextOfLatestToast());
        // The scan dialog closes after pairing.
        pump(() -> scanDialog(dashboard) == null);
        assertEquals("C8:0F:10:00:00:01", UICommunicationService.getInstance().getMacAddress());
    }

    @Test
    public void heartRateOutsideRangeRaisesHighSafetyAlert() throws Exception {
        pairFromHome("harry");
        HeartRateSettings settings = new HeartRateSettings(app);
        settings.updateActivate(true);
        // With the maximum set to 100 and the band reporting 150, a reading above the limit should
        // post a high-severity safety alert to the server.
        settings.updateMaxHeartrate(100);
        band.heartRate = 150;
        pump(() -> !server.store.all("safety_alerts").isEmpty());
        JsonObject alert = server.store.all("safety_alerts").get(0);
        assertEquals("High", alert.get("severity").getAsString());
        assertEquals("MAX Heartrate detected 150 BPM", alert.get("alert_msg").getAsString());
        // The readings are also kept in the local heart-rate table.
        assertTrue(new Select().from(HeartRateEntry.class).execute().size() > 0);
    }

    @Test
    public void hourlySyncStoresTheBandsActivity() throws Exception {
        pairFromHome("ivy");
        // Firing the synchronize alarm starts the sync that the alarm would otherwise start on its
        // own schedule.
        fire("synchronize");
        // Waits for at least 24 * 60 = 1440 activity rows, then for an analyze_data broadcast.
        pump(() -> MiBandActivityData.getAll().size() >= 24 * 60);
        pump(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "analyze_data".equals(i.getAction())));
        assertEquals(72, MiBandActivityData.getAll().get(0).getHeartRate());
    }

    @Test
    public void phoneNotificationIsMirroredToTheBand() throws Exception {
        pairFromHome("jack");
        AlertNotification whatsapp = new AlertNotification("com.whatsapp");
        whatsapp.active = true;
        // Two packages are registered but only the first is marked active, and the inactive one is
        // posted first.
        whatsapp.save();
        new AlertNotification("com.twitter.android").save();
        AlertNotificationsService listener = Robolectric.buildService(AlertNotificationsService.class).create().get();
        listener.onNotificationPosted(posted("com.twitter.android"));
        listener.onNotificationPosted(posted("com.whatsapp"));
        pump(() -> !band.alerts.isEmpty());
        // After the first alert arrives, one more second of looper time lets any further alert
        // arrive, so the size check below would catch a second one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, band.alerts.size());
        assertArrayEquals(new byte[]{(byte) 0xFA, 0x01, 7}, band.alerts.get(0));
    }

    private static StatusBarNotification posted(String pkg) {
        // The notification is built with id 1, an empty Notification, the current user and the
        // current time, which is enough for the listener to read its package.
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, new Notification(), Process.myUserHandle(), null,
                System.currentTimeMillis());
    }

    private void fire(String action) throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Every scheduled alarm whose saved intent has the action is sent at once; when none
        // matches, nothing happens.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarm.operation.send();
            }
        }
    }

    @Test
    public void smartAlarmWakesTheStillWearerAMinuteAhead() throws Exception {
        pairFromHome("kate");
        // The band reports no movement for the last three minutes.
        band.stillSince = System.currentTimeMillis() - 3 * 60000;
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 20);
        MiBandAlarmsManager.saveAlarm(app, new MiBandAlarm("1,true,true,0," + at.get(Calendar.HOUR_OF_DAY) + "," + at.get(Calendar.MINUTE)));
        UICommunicationService.getInstance().setAlarms();
        // The alarm is expected on the band with the hour and minute of the time 20 minutes ahead
        // in the third and fourth bytes; Calendar.add carries over the hour, so at 07:50 it holds
        // 08:10.
        byte[] set = {2, (byte) 0x81, (byte) at.get(Calendar.HOUR_OF_DAY), (byte) at.get(Calendar.MINUTE), (byte) 0x80};
        pump(() -> band.alarms.stream().anyMatch(a -> Arrays.equals(a, set)));
        // Firing check_request makes the app check the wearer's stillness, and it should then set
        // an alarm one minute from now, for example 07:51 at 07:50.
        fire("check_request");
        Calendar wake = Calendar.getInstance();
        wake.add(Calendar.MINUTE, 1);
        byte[] shadow = {2, (byte) 0x81, (byte) wake.get(Calendar.HOUR_OF_DAY), (byte) wake.get(Calendar.MINUTE), (byte) 0x80};
        pump(() -> band.alarms.stream().anyMatch(a -> Arrays.equals(a, shadow)));
    }

    @Test
    public void bandOutOfRangeForSixteenMinutesRaisesLowSafetyAlert() throws Exception {
        pairFromHome("liam");
        new HeartRateSettings(app).updateActivate(true);
        band.leave();
        // The band leaves range, so pump first waits until the UI service reports it is
        // disconnected.
        pump(() -> !UICommunicationService.getInstance().isConnected());
        // Ten-second steps let the main looper's clock move on by many minutes within pump's
        // wall-clock limit, until the out-of-range alert is posted.
        pump(Duration.ofSeconds(10), () -> !server.store.all("safety_alerts").isEmpty());
        JsonObject alert = server.store.all("safety_alerts").get(0);
        assertEquals("Low", alert.get("severity").getAsString());
        assertEquals("Smartband not detected", alert.get("alert_msg").getAsString());
    }
}
