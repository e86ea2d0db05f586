/*
 * Handles the band features that all models share, on top of a MiBandBleIO. It writes protocol
 * bytes to the heart-rate, vibration, language, time and control-point characteristics, and reads
 * the battery and firmware characteristics, republishing decoded readings as EventBus events and
 * APP state. A receiver registered in the constructor forwards characteristic writes sent by other
 * components, until disconnect unregisters it. A single heart-rate measurement shares state
 * between scanSingleHeartRate, the notify listener, the buffer's average listener and a 15 s
 * timeout task, and any of these three can end it. Subclasses supply alarm writing and listener
 * wiring; firmware updates go to a model-specific updater whose callback drives progress state,
 * events and a notification.
 */
package com.galvovex.fit.miband;

import android.app.NotificationManager;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.galvovex.Manifest;
import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.fit.ble.MiBandDevice;
import com.galvovex.fit.database.MiBandAlarm;
import com.galvovex.fit.database.MiBandAlarmsManager;
import com.galvovex.fit.helpers.PreferencesHelper;
import com.galvovex.fit.helpers.VibrationHelper;
import com.galvovex.fit.miband.api.BatteryLevelNotifyListener;
import com.galvovex.fit.listener.ActionCallback;
import com.galvovex.fit.miband.api.MiBand;
import com.galvovex.fit.miband.api.MiBandBleIO;
import com.galvovex.fit.miband.api.MiBandInterface;
import com.galvovex.fit.miband.api.MiBandUUID;
import com.galvovex.fit.listener.NotifyListener;
import com.galvovex.fit.miband.api.Protocol;
import com.galvovex.fit.listener.RealtimeStepsNotifyListener;
import com.galvovex.fit.miband.api.frameware.Firmware;
import com.galvovex.fit.miband.api.frameware.FirmwareHelpers;
import com.galvovex.fit.miband.api.frameware.FirmwareUpdate;
import com.galvovex.fit.miband.api.frameware.FirmwareUpdateMiBand4;
import com.galvovex.fit.miband.api.frameware.FirmwareUpdateStatusCallback;
import com.galvovex.fit.miband.events.BandBatteryLevel;
import com.galvovex.fit.miband.events.BandFirmwareVersion;
import com.galvovex.fit.miband.events.FirmwareUpdateStateChangeEvent;
import com.galvovex.fit.miband.events.HeartRateMeasuredEvent;
import com.galvovex.fit.miband.events.SingleHeartRateMeasuredEvent;
import com.galvovex.fit.miband.events.StepsMeasuredEvent;
import com.galvovex.fit.miband.heartrate.HeartRateList;
import com.galvovex.fit.miband.heartrate.HeartRateMeasuredListener;
import com.galvovex.fit.miband.heartrate.HeartRateNotifyListener;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseMiBand implements MiBandInterface {
    /**
     * Logs each battery reading and hands percent and status to broadcastBatteryLevel, which
     * updates APP and posts a BandBatteryLevel event.
     */
    protected BatteryLevelNotifyListener batteryListener = new BatteryLevelNotifyListener() {
        @Override
        public void onNotify(int batteryPercent, int status) {
            Log.d("ContentValues", "BATTERY NOW: " + batteryPercent + "% (" + status + ")");
            broadcastBatteryLevel(batteryPercent, status);
        }
    };

    /**
     * Forwards realtime step counts to broadcastSteps, which drops negative counts.
     */
    protected RealtimeStepsNotifyListener stepsListener = new StepsNotifyListener();

    /**
     * Receives write requests from other components, enabled only between the constructor's
     * registration and disconnect.
     */
    private BroadcastReceiver broadcast = new CharacteristicWriteReceiver();
    /**
     * The action is built from MiBand's package and class name, so a sender must build its action
     * string with the same expression or the receiver never fires.
     */
    protected IntentFilter filter = new IntentFilter(MiBand.class.getPackage() + "." + MiBand.class.getName());

    private final MiBandBleIO miBandBleIO;
    protected Context context;
    /**
     * Holds the last percent from onProgressChange; it is reported only while
     * firmwareUpdateInProgress is true.
     */
    private int firmwareUpdateProgress;
    private boolean firmwareUpdateInProgress = false;
    /**
     * Collects samples only while singleScanActive is set; it is cleared when a single measurement
     * starts and when it ends.
     */
    private HeartRateList heartRateBufferList = new HeartRateList();
    /**
     * Every reading is broadcast, but only readings during a single scan are buffered; once the
     * buffer reaches eight samples the scan ends with the latest reading, not an average.
     */
    protected HeartRateNotifyListener heartRateNotifyListener = new HeartRateNotifyListener() {
        @Override
        public void onNotify(int heartRate) {
            Log.d("ContentValues", "Heart rate in listener: " + heartRate);
            broadcastHeartRate(heartRate);
            if (singleScanActive) {
                heartRateBufferList.add(heartRate);
                if (shouldFinishSingleMeasurement()) {
                    endSingleHeartRateScan(heartRate);
                }
            }
        }
    };
    /**
     * Set by scanSingleHeartRate and cleared only in endSingleHeartRateScan.
     */
    private boolean singleScanActive;
    private Handler singleHeartRateTimeoutHandler;
    private final Runnable singleHeartRateTimeoutTask = new SingleHeartRateTimeoutTask();

    public BaseMiBand(Context context, MiBandBleIO miBandBleIO) {
        this.context = context;
        this.miBandBleIO = miBandBleIO;
        // Only senders holding INTERNAL_BROADCAST are delivered; the registration must be undone
        // by disconnect.
        context.registerReceiver(broadcast, filter, Manifest.permission.INTERNAL_BROADCAST, null);
        // Lets the buffer end a single scan itself by reporting an average.
        heartRateBufferList.setAverageListener(new AverageHeartRateListener());
    }

    // -2 means no firmware update is running
    @Override
    public int getFirmwareUpdateProgress() {
        return firmwareUpdateInProgress ? firmwareUpdateProgress : -2;
    }

    @Override
    public MiBandBleIO getIO() {
        return miBandBleIO;
    }

    @Override
    public void startHeartRateScan() {
        // No callback is passed, so no success or failure is reported for these writes.
        getIO().writeCharacteristic(MiBandUUID.CHARACTERISTIC_HEART_RATE_UUID, Protocol.CONTINOUS_HEART_RATE_SCAN_START, null);
    }

    @Override
    public void continueHeartRateScan() {
        getIO().writeCharacteristic(MiBandUUID.CHARACTERISTIC_HEART_RATE_UUID, Protocol.CONTINOUS_HEART_RATE_SCAN_CONTINUE, null);
    }

    @Override
    public void stopHeartRateScan() {
        getIO().writeCharacteristic(MiBandUUID.CHARACTERISTIC_HEART_RATE_UUID, Protocol.CONTINOUS_HEART_RATE_SCAN_STOP, null);
    }

    @Override
    public void startVibration(byte[] data) {
        getIO().writeCharacteristic(MiBandUUID.CHARACTERISTIC_UUID_VIBRATION, data, null);
    }

    @Override
    public void changeLanguage(byte[] bytes) {
        getIO().writeCharacteristic(MiBandUUID.CONFIGURATION_LANGUAGE, bytes, null);
    }

    @Override
    public void disconnect() {
        getIO().disconnect();
        try {
            // Unregistering a receiver that is no longer registered, for example on a second
            // disconnect, throws in Android; it is caught so the GATT disconnect above still
            // counts.
            context.unregisterReceiver(broadcast);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public MiBandDevice getMiBandDevice() {
        // Requires a connected GATT; a new wrapper is built on every call.
        return new MiBandDevice(getIO().getGattManager().getConnectedGatt().getDevice());
    }

    @Override
    public void scanSingleHeartRate() {
        // The flag and an empty buffer are set before the scan starts, so the first notification
        // is buffered into a fresh measurement.
        singleScanActive = true;
        heartRateBufferList.clear();
        startHeartRateScan();
        if (singleHeartRateTimeoutHandler != null) {
            // Removes an earlier pending timeout, so it cannot end this new measurement early.
            singleHeartRateTimeoutHandler.removeCallbacks(singleHeartRateTimeoutTask);
        }
        singleHeartRateTimeoutHandler = new Handler();
        // after 15 s the average of what was collected so far is reported
        singleHeartRateTimeoutHandler.postDelayed(singleHeartRateTimeoutTask, 15000L);
    }

    @Override
    public void setAlarms(List<MiBandAlarm> alarms) {
        // Each alarm is written in list order; an empty list writes nothing.
        for (MiBandAlarm alarm : alarms) {
            setAlarmInBand(alarm);
        }
    }

    protected void setNormalNotifyListener(NotifyListener listener) {
        getIO().setNotifyListener(MiBandUUID.CHARACTERISTIC_NOTIFICATION_UUID, listener);
    }

    protected void setCustomNotifyListener(UUID uuid, NotifyListener listener) {
        getIO().setNotifyListener(uuid, listener);
    }

    /**
     * Reads the current level once and then subscribes to changes, so the listener gets a value at
     * once and on every update; in both payloads byte 1 is the percent and byte 2 the status, and
     * read failures are ignored.
     */
    protected void setBatteryLevelNotifyListener(final BatteryLevelNotifyListener listener) {
        getIO().readCharacteristic(MiBandUUID.CHARACTERISTIC_BATTERY_LEVEL_UUID, new ActionCallback() {
            @Override
            public void onSuccess(Object characteristic) {
                BluetoothGattCharacteristic characteristicc = (BluetoothGattCharacteristic) characteristic;
                listener.onNotify(characteristicc.getValue()[1], characteristicc.getValue()[2]);
            }

            @Override
            public void onFail(int error, String errorMessage) {

            }
        });

        getIO().setNotifyListener(MiBandUUID.CHARACTERISTIC_BATTERY_LEVEL_UUID, new NotifyListener() {
            @Override
            public void onNotify(byte[] data) {
                listener.onNotify(data[1], data[2]);
            }
        });
    }

    protected void readBattery() {
        // A one-off read; the result goes through BatteryLevelReadCallback to the battery event.
        getIO().readCharacteristic(MiBandUUID.CHARACTERISTIC_BATTERY_LEVEL_UUID, new BatteryLevelReadCallback());
    }

    protected void readFirmwareVersion() {
        getIO().readCharacteristic(MiBandUUID.CHARACTERISTIC_FW_VERSION_UUID, new FirmwareVersionReadCallback());
    }

    @Override
    public void startFirmwareUpdate(String firmwarePath) {
        // A second call while an update runs only shows a toast.
        if (!firmwareUpdateInProgress) {

            FirmwareHelpers firmwareHelpers = new FirmwareHelpers();
            final Firmware firmware = new Firmware();

            // A non-null result is used as the key for getFirmwareInfo; a null result skips to the
            // invalid-firmware branch.
            String errorMessage = firmware.setFirmwareFile(firmwarePath);

            FirmwareHelpers.getCRC16(firmware.getFwFileData());

            boolean crcDelivered = false;
            if (errorMessage != null) {
                Object[] firmwareInfo = firmwareHelpers.getFirmwareInfo(errorMessage);

                // With no known entry, the version is named "default firmware" and the CRC is
                // computed from the file itself, so every non-null setFirmwareFile result reaches
                // the update.
                if (firmwareInfo == null) {
                    firmwareInfo = new Object[]{"default firmware", FirmwareHelpers.getCRC16(firmware.getFwFileData())};
                }

                if (firmwareInfo != null) {
                    firmware.setFirmwareVersion((String) firmwareInfo[0]);
                    firmware.setCrc16((Integer) firmwareInfo[1]);
                    crcDelivered = true;
                }
            }

            if (crcDelivered) {
                final NotificationManager mNotifyManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                final NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context);

                // The callback posts -1 on start, each percent on progress, 101 on end and 102 on
                // failure, and it updates notification id 0, so each stage replaces the previous
                // notification.
                FirmwareUpdateStatusCallback callback = new FirmwareUpdateStatusCallback() {
                    @Override
                    public void onFirmwareUpdateStart() {
                        firmwareUpdateInProgress = true;
                        firmwareUpdateProgress = 0;
                        EventBus.getDefault().post(new FirmwareUpdateStateChangeEvent(-1));
                        builder.setContentTitle(context.getString(R.string.firmware_update_in_progress))
                                .setContentText(context.getString(R.string.firmware_update_new_version_will_be) + " " + firmware.getFirmwareVersion())
                                .setSmallIcon(R.drawable.icon_galvovex);
                        mNotifyManager.notify(0, builder.build());
                    }

                    @Override
                    public void onFirmwareUpdateEnd() {
                        firmwareUpdateInProgress = false;
                        EventBus.getDefault().post(new FirmwareUpdateStateChangeEvent(101));
                        builder.setContentTitle(context.getString(R.string.firmware_update_done))
                                .setContentText(context.getString(R.string.firmware_update_new_version_is) + " " + firmware.getFirmwareVersion());
                        mNotifyManager.notify(0, builder.build());
                    }

                    @Override
                    public void onFirmwareUpdateFail() {
                        firmwareUpdateInProgress = false;
                        EventBus.getDefault().post(new FirmwareUpdateStateChangeEvent(102));
                        builder.setContentTitle("Firmware update filed!")
                                .setContentText("Try again.");
                        mNotifyManager.notify(0, builder.build());
                    }

                    @Override
                    public void onProgressChange(int percent) {
                        firmwareUpdateProgress = percent;
                        EventBus.getDefault().post(new FirmwareUpdateStateChangeEvent(percent));
                    }
                };

                // The model is picked by a case-insensitive prefix of the connected device's name;
                // only the constructor is called and the updater instance is not kept.
                if (getMiBandDevice().getName().toLowerCase().startsWith("mi smart band 4")) {
                    new FirmwareUpdateMiBand4(this.getIO(), firmware, callback);
                } else {
                    new FirmwareUpdate(this.getIO(), firmware, callback);
                }
            } else {
                // An invalid file posts the same 102 code as a failed update.
                EventBus.getDefault().post(new FirmwareUpdateStateChangeEvent(102));
                Toast.makeText(context, context.getString(R.string.firmware_update_firmware_not_valid), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, context.getString(R.string.firmware_update_pending), Toast.LENGTH_LONG).show();
        }
    }

    protected void enableRealtimeStepsNotify() {
        getIO().writeCharacteristic(MiBandUUID.CHARACTERISTIC_CONTROL_POINT_UUID, Protocol.ENABLE_REALTIME_STEPS_NOTIFY, null);
    }

    protected void disableRealtimeStepsNotify() {
        getIO().writeCharacteristic(MiBandUUID.CHARACTERISTIC_CONTROL_POINT_UUID, Protocol.DISABLE_REALTIME_STEPS_NOTIFY, null);
    }

    protected void setAlarmsAfterConnection() {
        // Reloads every stored alarm and writes them all to the band after a connection.
        List<MiBandAlarm> miBandAlarms = MiBandAlarmsManager.getAllAlarms();
        setAlarms(miBandAlarms);
    }

    public abstract void setHeartRateScanListener(HeartRateNotifyListener heartRateNotifyListener);

    public abstract void setRealTimeStepsNotifyListener(RealtimeStepsNotifyListener realTimeStepsNotifyListener);

    protected abstract void setAlarmInBand(MiBandAlarm alarm);

    /**
     * Clears the flag first so later notifications are no longer buffered, then reports the value,
     * empties the buffer and stops the band's scan.
     */
    private void endSingleHeartRateScan(int averageMeasured) {
        Log.d("ContentValues", "End SHR");
        singleScanActive = false;
        broadcastSingleHeartRate(averageMeasured);
        heartRateBufferList.clear();
        stopHeartRateScan();
    }

    private boolean shouldFinishSingleMeasurement() {
        // Size above 7 means the eighth sample ends the measurement.
        return heartRateBufferList.size() > 7;
    }

    private void broadcastSingleHeartRate(int heartRate) {
        // Values outside 0 to 249 are dropped silently, so 250 posts no event.
        if (heartRate >= 0 && heartRate < 250) {
            EventBus.getDefault().post(new SingleHeartRateMeasuredEvent(heartRate));
        }
    }

    private void broadcastHeartRate(int heartRate) {
        if (heartRate >= 0 && heartRate < 250) {
            EventBus.getDefault().post(new HeartRateMeasuredEvent(heartRate));
        }
    }

    private void broadcastSteps(int steps) {
        if (steps >= 0) {
            EventBus.getDefault().post(new StepsMeasuredEvent(steps));
        }
    }

    private void broadcastBatteryLevel(int batteryLevel, int status) {
        // APP is updated before the event is posted, so subscribers that read APP see the new
        // level.
        APP.getInstance().setBatteryLevel(batteryLevel);
        EventBus.getDefault().post(new BandBatteryLevel(batteryLevel, status));
    }

    protected void broadcastFirmwareVersion(String firmwareVersion) {
        APP.getInstance().setFirmwareVersion(firmwareVersion);
        EventBus.getDefault().post(new BandFirmwareVersion(firmwareVersion));
    }

    protected PreferencesHelper getPreferences() {
        return APP.getInstance().getPreferences();
    }

    protected void checkFirstRun() {
        // The default of true makes the very first call vibrate; the flag is then written false on
        // every call.
        if (getPreferences().getBoolean("first_run", true)) {
            VibrationHelper.sendDefaultVibrationToBand(context);
        }
        getPreferences().put("first_run", false);
    }

    protected void setCurrentTime() {
        // Writes the current calendar time, encoded at seconds precision.
        getIO().writeCharacteristic(MiBandUUID.CHARACTERISTIC_CURRENT_TIME, Utils.getTimeBytes(Utils.createCalendar(), TimeUnit.SECONDS), null);
    }

    class AverageHeartRateListener implements HeartRateMeasuredListener {
        @Override
        public void heartRateMeasured(int heartRate) {
        }

        @Override
        public void heartRateAverageMeasured(int average) {
            endSingleHeartRateScan(average);
        }
    }

    /**
     * On timeout the buffer is averaged with integer division: 70, 71 and 73 sum to 214, and 214 /
     * 3 gives 71. An empty buffer ends nothing, so the scan stays active.
     */
    class SingleHeartRateTimeoutTask implements Runnable {
        @Override
        public void run() {
            if (!heartRateBufferList.isEmpty()) {
                int sum = 0;
                for (Integer heartRate : heartRateBufferList) {
                    sum += heartRate;
                }
                endSingleHeartRateScan(sum / heartRateBufferList.size());
            }
        }
    }

    class StepsNotifyListener implements RealtimeStepsNotifyListener {
        @Override
        public void onNotify(int steps) {
            Log.d("ContentValues", "STEPS NOW: " + steps);
            broadcastSteps(steps);
        }
    }

    class FirmwareVersionReadCallback implements ActionCallback {
        @Override
        public void onSuccess(Object characteristic) {
            BluetoothGattCharacteristic fwVersionChar = (BluetoothGattCharacteristic) characteristic;
            // The characteristic bytes are decoded with the platform default charset.
            broadcastFirmwareVersion(new String(fwVersionChar.getValue()));
        }

        @Override
        public void onFail(int error, String errorMessage) {

        }
    }

    class CharacteristicWriteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // Expects a UUID under "CHARACTERISTICS" and the bytes to write under "VALUE".
            getIO().writeCharacteristic((UUID) extras.get("CHARACTERISTICS"), extras.getByteArray("VALUE"), null);
        }
    }

    class BatteryLevelReadCallback implements ActionCallback {
        @Override
        public void onSuccess(Object characteristic) {
            BluetoothGattCharacteristic char2 = (BluetoothGattCharacteristic) characteristic;
            // Uses the same payload layout as the battery read above: byte 1 is the percent and
            // byte 2 the status.
            broadcastBatteryLevel(char2.getValue()[1], char2.getValue()[2]);
        }

        @Override
        public void onFail(int error, String errorMessage) {
        }
    }
}
