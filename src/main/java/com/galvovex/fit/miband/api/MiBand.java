/*
 * Drives a band over BLE through the MiBandBleIO passed to the constructor, covering both initial
 * setup and activity-data sync. doInitialSetup reads the user-info characteristic and then runs
 * setupMiBand, which writes user info, alarms and time, reads firmware and battery, registers the
 * notify listeners and pairs. syncActivity resets the sync state, switches to low latency and
 * writes the fetch command. ActivityDataListener then splits incoming notifications into headers
 * and data packets. Data packets fill activityData. Each header flushes the previous batch to the
 * database, acknowledges it and may end the sync. The fields activityData, startTimestamp,
 * dataUntilNextHeader, bytesTransfered and finishOnNextMeta are shared across these callbacks.
 */
package com.galvovex.fit.miband.api;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.galvovex.application.APP;
import com.galvovex.fit.activeandroid.ActiveAndroid;
import com.galvovex.fit.ble.communication.uievents.ActivitySyncFinished;
import com.galvovex.fit.database.MiBandActivityData;
import com.galvovex.fit.database.MiBandAlarm;
import com.galvovex.fit.listener.ActionCallback;
import com.galvovex.fit.listener.NotifyListener;
import com.galvovex.fit.listener.RealtimeStepsNotifyListener;
import com.galvovex.fit.miband.BaseMiBand;
import com.galvovex.fit.miband.MiBandDateConverter;
import com.galvovex.fit.miband.UserInfo;
import com.galvovex.fit.miband.Utils;
import com.galvovex.fit.miband.heartrate.HeartRateNotifyListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MiBand extends BaseMiBand {

    private final static String TAG = "MiBand";
    private static final String LAST_SYNC_KEY = "miBand_last_sync_key";

    /**
     * Fallback returned by getUserInfo() whenever the "user_info" preference is missing or empty.
     */
    private static UserInfo userInfo = new UserInfo(20271234, 1, 32, 160, 40, "", 0);

    public MiBand(Context context, MiBandBleIO io) {
        super(context, io);
    }

    /**
     * Setup runs in both outcomes of the user-info read. The caller gets onSuccess only when the
     * read succeeds and nothing in the success path throws a NullPointerException.
     */
    @Override
    public void doInitialSetup(final ActionCallback callback) {

        getUserInfo(new ActionCallback() {
            @Override
            public void onSuccess(Object data) {
                try {
                    Log.d(TAG, "USER INFO SUCCESS");
                    // If this throws a NullPointerException, setup is skipped and the caller's
                    // callback is notified of the failure.
                    saveUserInfo(((BluetoothGattCharacteristic)data).getValue());
                    setupMiBand();
                    callback.onSuccess(null);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Log.d(TAG, "USER INFO Exc");
                    callback.onFail(-1, "user info unavailable");
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                // When the user info read fails, setup still runs, and the caller's callback is
                // notified of the failure.
                setupMiBand();
                callback.onFail(errorCode, msg);
            }
        });

    }

    /**
     * Reports the unsigned second byte, so a notification needs at least two bytes. For example
     * {0x00, 0x48} gives 72.
     */
    @Override
    public void setHeartRateScanListener(final HeartRateNotifyListener listener) {
        getIO().setNotifyListener(MiBandUUID.NOTIFICATION_HEART_RATE_MEASUREMENT, new NotifyListener() {
            @Override
            public void onNotify(byte[] data) {
                Log.d("HR", "HEART RATE IN NOTIFY LISTENER" + Arrays.toString(data));
                listener.onNotify(data[1] & 0xff);
            }
        });
    }

    @Override
    public void setRealTimeStepsNotifyListener(final RealtimeStepsNotifyListener listener) {
        getIO().setNotifyListener(MiBandUUID.CHARACTERISTIC_REALTIME_STEPS_UUID, new NotifyListener() {
            @Override
            public void onNotify(byte[] data) {
                Log.d(TAG, Arrays.toString(data));
                if (data.length == 4) {
                    // Little-endian 32-bit step count; for example {0x10, 0x27, 0x00, 0x00} gives
                    // 0x2710 = 10000. Packets of any other length are dropped without a call to
                    // the listener.
                    listener.onNotify(data[0] & 0xff | (data[3] << 24) | (data[2]&0xff) << 16 | (data[1]&0xff) << 8);
                }
            }
        });
    }

    @Override
    protected void setAlarmInBand(MiBandAlarm alarm) {
        // Alarm data is written directly to the control point
        getIO().writeCharacteristic(MiBandUUID.CHARACTERISTIC_CONTROL_POINT_UUID, alarm.getDataForMiBand1(), null);
    }

    /**
     * Passing a null callback means the outcome of the write is not reported to anyone.
     */
    @Override
    public void continueHeartRateScan() {
        getIO().writeCharacteristic(MiBandUUID.CHARACTERISTIC_HEART_RATE_UUID, Protocol.CONTINOUS_HEART_RATE_SCAN_START, null);
    }

    /**
     * The buffered records, the byte counter and the finish flag are reset before the fetch.
     * Without this, leftovers from an earlier sync would be saved under the new header's
     * timestamp. Low latency is set here and is switched back to high latency by ackActivitySync
     * and by the final header.
     */
    @Override
    public void syncActivity() {
        finishOnNextMeta = false;
        activityData.clear();
        bytesTransfered = 0;
        setActivityListener();
        setLowLatency();
        getIO().writeCharacteristic(MiBandUUID.CHARACTERISTIC_CONTROL_POINT_UUID, Protocol.COMMAND_FETCH_DATA, new FetchStartCallback());
    }


    private void setActivityListener() {
        getIO().setNotifyListener(MiBandUUID.CHARACTERISTIC_ACTIVITY_DATA_UUID, activityListener);
    }

    private void setUserInfo(UserInfo userInfo) {
        // Assumes a connected GATT exists; only a null device is guarded, in which case nothing is
        // written.
        BluetoothDevice bluetoothDevice = getIO().getGattManager().getConnectedGatt().getDevice();
        if (bluetoothDevice != null) {
            byte[] data = userInfo.getBytes(bluetoothDevice.getAddress());
            Log.d(TAG, "USER INFO TO SET MAC: " + bluetoothDevice.getAddress());
            Log.d(TAG, "USER INFO TO SET: " + Arrays.toString(data));
            getIO().writeCharacteristic(MiBandUUID.CHARACTERISTIC_USER_INFO_UUID, data, null);
        }
    }

    private void getUserInfo(final ActionCallback callback) {
        // On success the characteristic object itself is passed through; doInitialSetup casts it
        // to BluetoothGattCharacteristic.
        getIO().readCharacteristic(MiBandUUID.CHARACTERISTIC_USER_INFO_UUID, new ActionCallback() {
            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                Log.d(TAG, msg);
                callback.onFail(errorCode, msg);
            }
        });
    }


    private void saveUserInfo(byte[] userInfo) {
        if (UserInfo.fromByteData(userInfo) != null) {
            Log.d(TAG, "save user info:" + UserInfo.fromByteData(userInfo));
        } else {
            Log.d(TAG, "User info null");
        }
    }

    private UserInfo getUserInfo() {
        // The preference holds Base64 text of the raw user-info bytes in the "service_prefs" file.
        final String fromPrefs = preferences().getString("user_info", "");
        if (fromPrefs.length() > 0) {
            return UserInfo.fromByteData(Base64.decode(fromPrefs, android.util.Base64.DEFAULT));
        }
        Log.d(TAG, "Fallback to default user info");
        return userInfo;
    }

    /**
     * Every step here is fire-and-forget: writes, reads and pairing are issued without waiting for
     * earlier ones. The pairing result goes to EmptyBleCallback and is discarded.
     */
    private void setupMiBand() {
            setUserInfo(getUserInfo());
            setAlarmsAfterConnection();
            setCurrentTime();
            readFirmwareVersion();
            readBattery();
            setHeartRateScanListener(heartRateNotifyListener);
            setRealTimeStepsNotifyListener(stepsListener);
            setBatteryLevelNotifyListener(batteryListener);
            setActivityListener();
            checkFirstRun();

            setNormalNotifyListener(new EmptyNotifyListener());
            pair(new EmptyBleCallback());

    }


    /**
     * Reports success only when the response is exactly one byte equal to 0x02. Any other length
     * or value is reported as failure with code -1.
     */
    private void pair(final ActionCallback callback) {
        getIO().writeAndRead(MiBandUUID.CHARACTERISTIC_PAIR_UUID, Protocol.PAIR, new ActionCallback() {
            @Override
            public void onSuccess(Object data) {
                BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) data;
                Log.d("", "pair result " + Arrays.toString(characteristic.getValue()));
                if (characteristic.getValue().length == 1 && characteristic.getValue()[0] == 0x02) {
                    callback.onSuccess(null);
                } else {
                    callback.onFail(-1, "respone values no succ!");
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                callback.onFail(errorCode, msg);
            }
        });
    }



    /**
     * Private app-local file, separate from the APP preferences that hold the last sync time.
     */
    private SharedPreferences preferences() {
        return context.getSharedPreferences("service_prefs", Context.MODE_PRIVATE);
    }


    // ACTIVITY DATA SYNC



    class EmptyNotifyListener implements NotifyListener {

        @Override
        public void onNotify(byte[] data) {
        }
    }

    /**
     * Routing is by length alone: an 11-byte notification is treated as a metadata header, and
     * anything else as activity data.
     */
    class ActivityDataListener implements NotifyListener {

        @Override
        public void onNotify(byte[] data) {
            Log.d(TAG, "Activity data received");

            if (data.length == 11) {
                handleActivityMetadata(data);
            } else {
                bufferActivityData(data);
            }
        }
    }

    /**
     * Sends command 0x0a with the first six bytes of the encoded header timestamp and the count as
     * two little-endian bytes. Only the low 16 bits of the count are sent; for example 300 becomes
     * 0x2C, 0x01. The link then returns to high latency.
     */
    private void ackActivitySync(int bytesTransfered, Calendar timestamp) {
        byte[] time = MiBandDateConverter.calendarToRawBytes(timestamp);
        byte[] ack = new byte[]{(byte)(bytesTransfered&0xff),(byte)((bytesTransfered >> 8)&0xff)};

        getIO().writeCharacteristic(MiBandUUID.CHARACTERISTIC_CONTROL_POINT_UUID, new byte[] {0x0a, time[0], time[1], time[2], time[3], time[4],time[5], ack[0], ack[1]}, null);
        setHighLatency();
    }

    private void bufferActivityData(byte[] value) {

        int bytesTransfered = value.length - 1; // first byte contains sequence number which we can ignore
        this.bytesTransfered += bytesTransfered;

        int bytes = getBytesPerMinuteOfActivityData();
        int size = value.length;
        // A packet is one sequence byte followed by whole records. With 4 bytes per minute, a
        // 17-byte packet gives 17 % 4 == 1, so records start at indexes 1, 5, 9 and 13. A packet
        // that does not fit this pattern still adds to bytesTransfered but yields no records.
        if (size % bytes == 1) {
            for (int i = 1; i < size; i += bytes) {
                if (hasExtendedActivityData()) {
                    activityData.add(readData(value[i], value[i+1], value[i+2], value[i+3]));
                } else {
                    activityData.add(readData(value[i], value[i+1], value[i+2], (byte) 0));
                }
            }
        }
    }

    /**
     * Each byte is masked to 0–255 so values above 127 are not stored as negatives.
     */
    private MiBandActivityData readData(byte category, byte intensity, byte steps, byte heartRate) {
        MiBandActivityData data = new MiBandActivityData();
        data.setCategory(category & 0xff);
        data.setRawIntensity(intensity & 0xff);
        data.setSteps(steps & 0xff);
        data.setHeartRate(heartRate & 0xff);
        return data;
    }


    private List<MiBandActivityData> activityData = new ArrayList<>();

    /**
     * Does nothing, and sends no ack, when no records are buffered.
     */
    private void saveData() {
        if (activityData.isEmpty()) {
            return;
        }

        // The header timestamp is cloned so startTimestamp stays unchanged for the ack below.
        GregorianCalendar timestamp = (GregorianCalendar) startTimestamp.clone();

        GregorianCalendar lastSuccessfulSync = getLastSuccessfulSyncTime();

        ActiveAndroid.beginTransaction();
        try {
            for (MiBandActivityData data : activityData) {
                data.setTimestamp((int) (timestamp.getTimeInMillis() / 1000));

                timestamp.add(Calendar.MINUTE, 1);

                // The check runs after the one-minute step, so it compares a record's
                // end-of-minute with the last sync. For example, with a start of 10:00 and a last
                // sync of 10:01, the first record (stamped 10:00) is skipped because 10:01 is not
                // later. The second record (stamped 10:01, compared at 10:02) is saved.
                if (timestamp.getTimeInMillis() > lastSuccessfulSync.getTimeInMillis()) {
                    Log.d(TAG, "ACT DATA - category: " + data.getCategory() + " steps: " + data.getSteps() + " hr: " + data.getHeartRate() + " i: " + data.getRawIntensity() + " timestamp: " + data.getGroupingTimestamp());
                    data.save();
                }
            }

            // The buffer is cleared, the ack sent and the sync time stored only after the loop
            // completes. If a save throws, endTransaction in the finally block closes the
            // transaction without success, and the buffer stays intact.
            ActiveAndroid.setTransactionSuccessful();
            this.activityData.clear();

            // The ack carries the byte count announced by the header, not the bytesTransfered
            // total counted from packets.
            ackActivitySync(dataUntilNextHeader, startTimestamp);
            this.bytesTransfered = 0;

            // Stores the end of the last record's minute, which becomes the cut-off for the next
            // sync.
            saveLastSynchronizationTime(timestamp);
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Set by each header and read when the next header flushes the batch: startTimestamp dates the
     * records, dataUntilNextHeader is the ack count, and finishOnNextMeta arms the stop.
     */
    private GregorianCalendar startTimestamp;
    private int dataUntilNextHeader;
    private boolean finishOnNextMeta;

    private void handleActivityMetadata(byte[] value) {
        // Flushing must come first, while startTimestamp and dataUntilNextHeader still describe
        // the batch that was just received.
        saveData();

        GregorianCalendar timestamp = MiBandDateConverter.rawBytesToCalendar(value, 1);
        this.startTimestamp = timestamp;

        int activityDataType = value[0]; // 1 = every minute
        int dataUntilNextHeader = ((value[10] & 0xff) << 8) | (value[9] & 0xff); // number of entries until next metadata header

        if (activityDataType == 1) {
            int bytesPerMinute = getBytesPerMinuteOfActivityData();
            // Converts entries to bytes; for example value[9] = 0x3C and value[10] = 0 give 60
            // entries, which is 240 bytes at 4 bytes per minute. Other types keep the raw count.
            dataUntilNextHeader *= bytesPerMinute;
        }

        this.dataUntilNextHeader = dataUntilNextHeader;

        // The first header after syncActivity only arms the flag. The next header saves the
        // buffered batch, sends the stop command and posts ActivitySyncFinished.
        if (finishOnNextMeta) {
            finishOnNextMeta = false;
            setHighLatency();
            getIO().writeCharacteristic(MiBandUUID.CHARACTERISTIC_CONTROL_POINT_UUID, Protocol.COMMAND_STOP_SYNC_DATA, null);
            finishSynchronization();
        } else {
            finishOnNextMeta = true;
        }
    }

    private int getBytesPerMinuteOfActivityData() {
        int bytesPerMinute;
        // hasExtendedActivityData returns true, so 4 is the value used.
        if (hasExtendedActivityData()) {
            bytesPerMinute = 4;
        } else {
            bytesPerMinute = 3;
        }
        return bytesPerMinute;
    }

    private void finishSynchronization() {
        // Notifies subscribers on the default EventBus that the sync has ended.
        EventBus.getDefault().post(new ActivitySyncFinished());
    }

    private void setLowLatency() {
        setLatency(getLowLatency());
    }

    private void setHighLatency() {
        setLatency(getHighLatency());
    }

    private void setLatency(byte[] params) {
        getIO().writeCharacteristic(MiBandUUID.CHARACTERISTIC_BLE_PARAMS_UUID, params, null);
    }

    private byte[] getHighLatency() {
        return getLatency(460, 500, 0, 500, 0);
    }

    private byte[] getLowLatency() {
        return getLatency(39, 49, 0, 500, 0);
    }

    /**
     * Packs each value as a little-endian 16-bit pair into a 12-byte array, with bytes 8–9 left as
     * zero. For example, 460 becomes 0xCC, 0x01.
     */
    private byte[] getLatency(int connectionInterval, int minimumCe, int timeout, int maxConnectionInterval, int advertisementInterval) {
        byte[] params = new byte[12];

        params[0] = (byte)(connectionInterval & 0xff);
        params[1] = (byte)((connectionInterval >> 8) & 0xff);

        params[2] = (byte)(minimumCe & 0xff);
        params[3] = (byte)((minimumCe >> 8) & 0xff);

        params[4] = (byte)(timeout & 0xff);
        params[5] = (byte)((timeout >> 8) & 0xff);

        params[6] = (byte)(maxConnectionInterval & 0xff);
        params[7] = (byte)((maxConnectionInterval >> 8) & 0xff);

        params[8] = 0x00;
        params[9] = 0x00;

        params[10] = (byte) (advertisementInterval & 0xff);
        params[11] = (byte) ((advertisementInterval >> 8) & 0xff);

        return params;
    }


    // TIMESTAMP

    private GregorianCalendar getLastSuccessfulSyncTime() {


        // 0 means no sync has been stored yet. In that case the cut-off is a calendar from
        // Utils.createCalendar() moved back one day.
        long lastSyncTimestamp = APP.getInstance().getPreferences().getLong(LAST_SYNC_KEY, 0);
        if (lastSyncTimestamp != 0) {
            GregorianCalendar sync = Utils.createCalendar();
            sync.setTimeInMillis(lastSyncTimestamp);
            return sync;
        } else {
            GregorianCalendar sync = Utils.createCalendar();
            sync.add(Calendar.DAY_OF_MONTH, -1);
            return sync;
        }
    }

    private void saveLastSynchronizationTime(GregorianCalendar calendar) {
        // Written only from saveData, after a successful transaction, and read back by
        // getLastSuccessfulSyncTime.
        APP.getInstance().getPreferences().put(LAST_SYNC_KEY, calendar.getTimeInMillis());
    }



    /**
     * Only logs the fetch outcome; a failure neither retries nor resets the sync state.
     */
    class FetchStartCallback implements ActionCallback {

        @Override
        public void onSuccess(Object data) {
            Log.d(TAG, "Fetching data started");
        }

        @Override
        public void onFail(int errorCode, String msg) {
            Log.d(TAG, "Fetching data failed");
        }
    }


    private boolean hasExtendedActivityData() {
        return true;
    }

    @Override
    public String getVersion() {
        return "1";
    }

    @Override
    public void startFirmwareUpdate(String version) {

    }


    /**
     * One listener instance is reused for every sync. bytesTransfered is a running total reset by
     * syncActivity and after each successful saveData.
     */
    private NotifyListener activityListener = new ActivityDataListener();
    private int bytesTransfered = 0;

    /**
     * Discards both outcomes; used for the pairing issued at the end of setupMiBand.
     */
    class EmptyBleCallback implements ActionCallback {
        @Override
        public void onSuccess(Object data) {

        }

        @Override
        public void onFail(int errorCode, String msg) {

        }
    }
}
