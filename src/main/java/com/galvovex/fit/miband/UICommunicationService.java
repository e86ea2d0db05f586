/*
 * Keeps the app's view of the band connection and forwards UI requests to the Bluetooth side.
 * Requests such as connect, scan, vibrate, set alarms, sync activity or firmware update become
 * BroadcastSender broadcasts. EventBus events for connection, battery, firmware and heart-rate
 * scan status update the stored device, flags and values, and most then post an empty
 * BandConnectionState so listeners re-read the getters. The service exposes a static instance set
 * in onCreate, registers on EventBus in onStartCommand and unregisters in stopService. Once a
 * device is ready, a repeating ScheduleUtil job counts runs without a device and raises a
 * disconnect alert past a threshold.
 */
package com.galvovex.fit.miband;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.galvovex.R;
import com.galvovex.api.TaskPostSafety;
import com.galvovex.application.APP;
import com.galvovex.callbacks.ScheduleListener;
import com.galvovex.database.HeartRateSettings;
import com.galvovex.database.Profile;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fit.activeandroid.query.Select;
import com.galvovex.fit.ble.MiBandDevice;
import com.galvovex.fit.ble.communication.BroadcastSender;
import com.galvovex.fit.ble.communication.ServiceRequestType;
import com.galvovex.fit.ble.communication.uievents.BLEDeviceConnected;
import com.galvovex.fit.ble.communication.uievents.BLEDeviceDisconnected;
import com.galvovex.fit.ble.communication.uievents.BatteryLevelResponse;
import com.galvovex.fit.ble.communication.uievents.ConnectionStartedEvent;
import com.galvovex.fit.ble.communication.uievents.DeviceReadyEvent;
import com.galvovex.fit.ble.communication.uievents.FirmwareVersionResponse;
import com.galvovex.fit.ble.communication.uievents.HeartRateScanActiveEvent;
import com.galvovex.fit.database.SessionEntry;
import com.galvovex.fit.miband.events.BandConnectionState;
import com.galvovex.fit.miband.events.DisconnectMiBand;
import com.galvovex.fit.miband.events.StartFirmwareUpdateEvent;
import com.galvovex.fit.miband.events.StartHeartRateMeasureEvent;
import com.galvovex.fit.miband.events.StopHeartRateMeasureEvent;
import com.galvovex.fragment.doctors.GPSTracker;
import com.galvovex.global.GlobalVar;
import com.galvovex.model.Request.SafetyAlert;
import com.galvovex.model.Request.SafetyRequest;
import com.galvovex.model.Response.surgery.AddSurgeryResponse;
import com.galvovex.util.Constants;
import com.galvovex.util.ScheduleUtil;
import com.galvovex.util.TimeConverter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

public class UICommunicationService extends Service implements ScheduleListener {
    /**
     * UI events receiver
     */
    public static final String TAG = "UICommunicationService";
    /**
     * Set in onCreate and not cleared in this class, so getInstance returns null only before the
     * first creation.
     */
    private static UICommunicationService instance;
    /**
     * Null means no band. The connected and ready events set it, a disconnect clears it, and the
     * device-data getters check it.
     */
    private MiBandDevice miBand;
    private boolean connectionInProgress;
    private BroadcastSender broadcastSender;
    /**
     * Set by the start, stop and scan-status events; getCurrentSessionEntry returns a session only
     * while it is true.
     */
    private boolean continuesHeartRateMeasureActive = false;

    private ScheduleUtil scheduleNotif;
    private HeartRateSettings heartRateSettings;
    /**
     * Id given to ScheduleUtil and matched in onRun.
     */
    private final int RC_CHECK_NOTIF = 4;

    /**
     * Latest battery and firmware values from events; the level and firmware getters report them
     * only while a device is stored.
     */
    boolean charging = false;
    String fwVersion = "";
    int level = 0;

    public static UICommunicationService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        // Creates the sender before anything else in the service uses it.
        getBroadcast();

        // On API 26 and above the service starts itself in the foreground and must call
        // startForeground soon after. The notification channel is created first because
        // notifications on those versions need an existing channel.
        if (Build.VERSION.SDK_INT >= 26) {
            Intent intent = new Intent(instance, UICommunicationService.class);
            ContextCompat.startForegroundService(instance, intent);

            String NOTIFICATION_CHANNEL_ID = "my_service"; //Make this unique to not conflict with other apps
            String channelName = "My Background Service";

            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_MIN);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(instance, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(R.drawable.icon_galvovex)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .build();
            // Id 101 marks the ongoing foreground notification, which stopForeground(true) in
            // stopService removes.
            instance.startForeground(101, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start. A second registration makes EventBus throw EventBusException, which
        // is caught and printed, so the scan request still goes out.
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            e.printStackTrace();
        }
        startScan();
        // START_STICKY asks Android to recreate the service after the system kills it.
        return Service.START_STICKY;
    }

    /**
     * Stops the disconnect checker before unregistering from EventBus.
     */
    @Override
    public void onDestroy() {
        removeScheduleNotif();
        stopService();
    }

    private void removeScheduleNotif() {
        if (scheduleNotif != null) {
            scheduleNotif.always(false);
            scheduleNotif.end();
        }
    }

    public void stopService() {
        EventBus.getDefault().unregister(this);
        if (Build.VERSION.SDK_INT >= 26) {
            stopForeground(true);
        }
    }

    /**
     * Returns 0 for idle, 1 for connecting and 2 for connected. Connecting is reported only while
     * a device is stored, so after onConnectionStarted with no device yet the result is still 0.
     */
    public int getConnectionState(){
        if(miBand == null)
            return 0; //idle
        if(connectionInProgress)
            return 1; //connecting
        else
            return 2; // connected
    }

    /**
     * Logs the state, then computes it again for the comparison.
     */
    public boolean isConnected() {
        APP.log("Connection : " + getConnectionState());
        return getConnectionState() == 2;
    }

    /**
     * The name and address getters return an empty string when no device is stored.
     */
    public String getNameKoneksi(){
        if(miBand!=null)
            return miBand.getName();
        else
            return "";
    }

    public String getMacAddress(){
        if(miBand!=null)
            return miBand.getAddress();
        else
            return "";
    }

    /**
     * Returns "-" with no device, otherwise the last firmware version received.
     */
    public String getFirmwareVersion(){
        if(miBand!=null)
            return fwVersion;
        else
            return "-";
    }

    public int getBatteryLevel(){
        if(miBand!=null)
            return level;
        else
            return 0;
    }

    public boolean isCharging(){
        return charging;
    }


    /**
     * Only while continuous heart-rate measuring is active, queries the newest SessionEntry by
     * start time; returns null when there is none.
     */
    public SessionEntry getCurrentSessionEntry(){
        if(continuesHeartRateMeasureActive){
            List<SessionEntry> slist = new Select().from(SessionEntry.class).orderBy("start DESC").limit(1).execute();
            return slist.isEmpty() ? null : slist.get(0);
        } else {
            return null;
        }
    }

    /**
     * Lowercases the device name and tests it against two fixed prefixes, so case is ignored; a
     * missing device or name gives false.
     */
    public boolean isMiBand2(){
        if(miBand == null){
            return false;
        }
        String name = miBand.getName();
        if(name==null){
            return false;
        }
        return name.toLowerCase().startsWith("mi band 2") || name.toLowerCase().startsWith("mi band hrx");
    }

    public boolean isMiBand4(){
        if(miBand != null && miBand.getName() != null){
            return miBand.getName().toLowerCase().startsWith("mi smart band 4");
        }
        return false;
    }

    public boolean isContinuesHeartRateMeasureActive(){
        return continuesHeartRateMeasureActive;
    }

    /**
     * Besides creating the sender, every call asks for the current heart-rate scan status and
     * reloads HeartRateSettings. The request methods below call it whenever the sender is still
     * null.
     */
    private void getBroadcast() {
        broadcastSender = new BroadcastSender(this);
        broadcastSender.sendBroadcast(ServiceRequestType.EVENT_GET_HEART_RATE_SCAN_STATUS);
        heartRateSettings = new HeartRateSettings(getApplicationContext());
    }

    /**
     * Binding returns no interface; the service is reached through getInstance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Only the device address travels in the broadcast.
     */
    public void connectMiBand(MiBandDevice miBand) {
        if(broadcastSender == null){
            getBroadcast();
        }
        broadcastSender.sendBroadcast(ServiceRequestType.EVENT_CONNECT_DEVICE, miBand.getAddress());
    }

    public void disconnectGoogleFit() {
        if(broadcastSender == null){
            getBroadcast();
        }
        broadcastSender.sendBroadcast(ServiceRequestType.EVENT_DISCONNECT_GOOGLE_FIT);
    }

    public void stopScan() {
        if(broadcastSender == null){
            getBroadcast();
        }
        broadcastSender.sendBroadcast(ServiceRequestType.EVENT_STOP_SCAN);
    }

    public void startScan() {
        if(broadcastSender == null){
            getBroadcast();
        }
        broadcastSender.sendBroadcast(ServiceRequestType.EVENT_START_SCAN);
    }

    public void startHeartRateScan() {
        if(broadcastSender == null){
            getBroadcast();
        }
        broadcastSender.sendBroadcast(ServiceRequestType.EVENT_HEART_RATE_SCAN_START);
    }

    public void disconnectKnownMiBand() {
        if(broadcastSender == null){
            getBroadcast();
        }
        broadcastSender.sendBroadcast(ServiceRequestType.EVENT_DISCONNECT_DEVICE);
    }

    /**
     * The bytes are passed through unchanged.
     */
    public void sendVibration(byte[] bytes) {
        if(broadcastSender == null){
            getBroadcast();
        }
        broadcastSender.sendBroadcast(ServiceRequestType.EVENT_VIBRATE, bytes);
    }

    /**
     * Clears the measurement flag before asking the scanner to stop, so getCurrentSessionEntry
     * returns null at once.
     */
    public void stopHeartRateMeasure() {
        continuesHeartRateMeasureActive = false;
        stopHeartRateScan();
    }

    public void changeLanguage(byte[] bytes){
        if(broadcastSender == null){
            getBroadcast();
        }
        broadcastSender.sendBroadcast(ServiceRequestType.EVENT_CHANGE_LANGUAGE, bytes);
    }

    public void setAlarms(){
        if(broadcastSender == null){
            getBroadcast();
        }
        broadcastSender.sendBroadcast(ServiceRequestType.EVENT_SET_ALARMS);
    }

    public void syncActivity(){
        if(broadcastSender == null){
            getBroadcast();
        }
        broadcastSender.sendBroadcast(ServiceRequestType.EVENT_GET_ACTIVITY);
    }


    /**
     * EventBus subscribers; with the default thread mode each one runs on the thread that posted
     * the event.
     */
    @Subscribe
    public void heartRateMeasureStopped(StopHeartRateMeasureEvent stopHeartRateMeasure){
        stopHeartRateMeasure();
    }

    @Subscribe
    public void heartRateMeasureStarted(StartHeartRateMeasureEvent startHeartRateMeasure){
        continuesHeartRateMeasureActive = true;
        startHeartRateScan();
    }

    @Subscribe
    public void disconnectMiBand(DisconnectMiBand disconnectMiBand){
        disconnectKnownMiBand();
    }

    @Subscribe
    public void firmwareUpdateStarted(StartFirmwareUpdateEvent startFirmwareUpdate){
        startFirmwareUpdate(startFirmwareUpdate.getFilePath());
    }

    /**
     * A non-null device leaves connectionInProgress untouched, so the state stays at 1 until the
     * ready event clears it; a null device ends the attempt.
     */
    @Subscribe
    public void onDeviceConnected(BLEDeviceConnected bleDeviceConnected){
        miBand = bleDeviceConnected.getDevice();
        if(miBand == null){
            connectionInProgress = false;
        }
        postBandConnectionState();
    }

    @Subscribe
    public void onDeviceDisconnected(BLEDeviceDisconnected bleDeviceDisconnected){
        // Resets shared Constants; setting cekSmartband to true lets messageKonek show the connect
        // toast again on the next ready event.
        Constants.band_address = "";
        Constants.cekSmartband = true;
        connectionInProgress = false;
        miBand = null;
        postBandConnectionState();
    }

    /**
     * Reads whether the heart-rate settings are active, creating them lazily if getBroadcast has
     * not run.
     */
    private boolean isActivate(){
        if(heartRateSettings == null){
            heartRateSettings = new HeartRateSettings(getApplicationContext());
        }
        return heartRateSettings.getActive();

    }

    /**
     * Runs only when the settings are active and the current account has profiles. It also runs
     * only once per connection: messageKonek sets cekKonek, and this method clears it. The profile
     * is the selected one, or the account's first when the selection is 0. Shows a toast and posts
     * a low-severity safety alert with the GPS latitude and longitude.
     */
    private void alertDisconnect(){
        if (isActivate()) {
            Profile profile = new Profile(this);
            List<ProfileEntity> list = profile.getAllAccountProfiles(APP.getIntPref(this, "current_account"));
            if (list.size() > 0) {
                ProfileEntity profileEntity = profile.getProfileById((GlobalVar.getInstance().getSelectedProfile() == 0) ? list.get(0).getId() : GlobalVar.getInstance().getSelectedProfile());

                if(Constants.cekKonek) {
                    Constants.cekKonek = false;
                    Constants.cekSmartband = true;
                    // tampilkan notifikasi disconnect dan kirim data ke server
                    Toast.makeText(getApplication(), ""+getResources().getString(R.string.disconnect), Toast.LENGTH_LONG).show();

                    GPSTracker gpsTracker = new GPSTracker(this);
                    SafetyRequest safetyRequest = new SafetyRequest();
                    safetyRequest.setProfile_id(String.valueOf(profileEntity.getId()));

                    SafetyAlert safetyAlerts = new SafetyAlert();
                    safetyAlerts.setSeverity("Low");
                    safetyAlerts.setAlert_msg("Smartband not detected");
                    safetyAlerts.setLatitude(String.valueOf(gpsTracker.getLatitude()));
                    safetyAlerts.setLongitude(String.valueOf(gpsTracker.getLongitude()));
                    safetyRequest.setSafety_alerts(safetyAlerts);
                    // The task runs on the thread pool and only logs the success flag or failure
                    // message.
                    new TaskPostSafety(getApplication()) {
                        @Override
                        protected void onSuccessPostSafety(AddSurgeryResponse response) {
                            APP.log("" + response.getSuccess());
                        }

                        @Override
                        protected void onFailedPostSafety(String message) {
                            APP.log("" + message);
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SafetyRequest[]{safetyRequest});

                }
            }

        }
    }

    /**
     * Toggles the two Constants flags so the connect toast appears once per disconnect cycle;
     * needs miBand non-null, which onDeviceReady checks before calling.
     */
    private void messageKonek(){
        if(Constants.cekSmartband){
            Constants.cekSmartband = false;
            Constants.cekKonek = true;
            Constants.koneksi = miBand.getName();
            Toast.makeText(getApplication(), ""+getResources().getString(R.string.connect) + " : " +miBand.getName(), Toast.LENGTH_LONG).show();
        }
    }




    /**
     * The ready event always ends connecting. With a device it resets the missing-band counter to
     * 1, records the name, may show a toast, and starts the checker.
     */
    @Subscribe
    public void onDeviceReady(DeviceReadyEvent deviceReady){
        miBand = deviceReady.getDevice();
        connectionInProgress = false;
        if (miBand != null)
        {
            updateNotif(1);
            Constants.koneksi = String.valueOf(miBand.getName());
            messageKonek();
            checkNotif();
        }

        postBandConnectionState();
    }

    @Subscribe
    public void onConnectionStarted(ConnectionStartedEvent connectionStarted){
        connectionInProgress = true;
        postBandConnectionState();
    }

    /**
     * Syncs the measurement flag with the scanner's report, then asks for the connected device.
     */
    @Subscribe
    public void onHeartRateScanActive(HeartRateScanActiveEvent heartRateScanActive){
        continuesHeartRateMeasureActive = heartRateScanActive.isActive();
        if(broadcastSender == null){
            getBroadcast();
        }
        broadcastSender.sendBroadcast(ServiceRequestType.EVENT_GET_CONNNECTED_DEVICE);
    }

    /**
     * Charging is true only when the reported value equals 1. The values are kept in fields even
     * with no device and are copied to the device object when one is stored.
     */
    @Subscribe
    public void onBatteryLevelEvent(BatteryLevelResponse batteryLevel){
        level = batteryLevel.level;
        charging = batteryLevel.charging == 1;
        if (miBand != null) {
            miBand.setBatteryLevel(batteryLevel.level);
            miBand.setCharging(batteryLevel.charging == 1);
            APP.log("MIBAND2" + "setBatteryLevel in UI: " + batteryLevel.level + " GET: " + miBand.getBatteryLevel());
        }
    }


    @Subscribe
    public void onFirmwareVersionEvent(FirmwareVersionResponse firmwareVersionResponse){
        fwVersion = firmwareVersionResponse.version;
        APP.log("MIBAND2" + "VERSION: " + firmwareVersionResponse.version);
    }

    /**
     * Carries no data; subscribers read the state through the getters.
     */
    private void postBandConnectionState() {
        EventBus.getDefault().post(new BandConnectionState());
    }

    private void stopHeartRateScan(){
        if(broadcastSender == null){
            getBroadcast();
        }
        broadcastSender.sendBroadcast(ServiceRequestType.EVENT_HEART_RATE_SCAN_STOP);
    }

    private void startFirmwareUpdate(String fileUri){
        if(broadcastSender == null){
            getBroadcast();
        }
        broadcastSender.sendBroadcast(ServiceRequestType.EVENT_UPDATE_FIRMWARE, fileUri);
    }

    /**
     * Counts runs with no device in HeartRateSettings. Starting from 1 after a ready event,
     * successive runs raise it to 16; the next run sees 16, above 15, resets it to 1 and calls
     * alertDisconnect. Runs while a device is stored leave the counter alone.
     */
    @Override
    public boolean onRun(int id) {
        APP.log("cek notif smartband tidak konek" + getNotif());
        switch (id) {
            case RC_CHECK_NOTIF:
                if (miBand == null) {
                    if (getNotif() > 15) {
                        updateNotif(1);
                        alertDisconnect();
                    } else {
                        updateNotif(getNotif() + 1);
                    }
                }

                break;
        }
        return true;
    }

    /**
     * No action is taken when the schedule completes or fails.
     */
    @Override
    public void onDone(int id) {

    }

    @Override
    public void onFail(int id) {

    }

    /**
     * Creates the repeating schedule only once; later ready events find it set and start no second
     * one.
     */
    public void checkNotif() {
        if (scheduleNotif == null) {
            scheduleNotif = new ScheduleUtil(this, RC_CHECK_NOTIF)
                    .always(true);
            scheduleNotif.run(TimeConverter.convertToMinute(1));
        }
    }

    /**
     * The counter lives in HeartRateSettings, created lazily as in isActivate.
     */
    public int getNotif(){
        if(heartRateSettings == null){
            heartRateSettings = new HeartRateSettings(getApplicationContext());
        }
        return heartRateSettings.getNotif();
    }

    public void updateNotif(int cek){
        if(heartRateSettings == null){
            heartRateSettings = new HeartRateSettings(getApplicationContext());
        }
        heartRateSettings.updateNotif(cek);

    }
}
