/*
 * Drives a Mi Band 4 over BLE through MiBandBleIO: it authenticates, then wires up notifications,
 * alarms and the download of per-minute activity records. doInitialSetup sends the auth request
 * and, after AUTH_TIMEOUT, sends the key. authListener reacts to each auth response, and a
 * completed handshake runs the setup callback. syncActivity asks the band for records newer than
 * the last saved sync time. The fetch notifications are handled by handleActivityMetadata and the
 * data notifications by handleActivityData, which share startTimestamp, activityData and
 * lastPacketCounter until activitySyncFinished saves the batch and either fetches again or ends
 * the sync.
 */
package com.galvovex.fit.miband.api;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.galvovex.application.APP;
import com.galvovex.fit.activeandroid.ActiveAndroid;
import com.galvovex.fit.ble.communication.uievents.ActivitySyncFinished;
import com.galvovex.fit.ble.communication.uievents.ActivitySyncStarted;
import com.galvovex.fit.database.MiBandActivityData;
import com.galvovex.fit.database.MiBandAlarm;
import com.galvovex.fit.helpers.SmartAlarmLog;
import com.galvovex.fit.listener.ActionCallback;
import com.galvovex.fit.listener.NotifyListener;
import com.galvovex.fit.listener.RealtimeStepsNotifyListener;
import com.galvovex.fit.miband.BaseMiBand;
import com.galvovex.fit.miband.SmartAlarmManager;
import com.galvovex.fit.miband.SmartAlarmReceiver;
import com.galvovex.fit.miband.UserInfo;
import com.galvovex.fit.miband.Utils;
import com.galvovex.fit.miband.callback.BandSyncedCallback;
import com.galvovex.fit.miband.heartrate.HeartRateNotifyListener;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.ArrayUtils;
import org.greenrobot.eventbus.EventBus;

public class MiBand4 extends BaseMiBand {

    public static final String TAG = "MiBand4";
    /**
     * Delay in milliseconds between sending the auth request in tryAuth and sending the key in
     * startAuth.
     */
    private static final int AUTH_TIMEOUT = 5000;
    /**
     * Preference key holding the epoch milliseconds just past the last saved activity minute.
     */
    private static final String LAST_SYNC_KEY = "last_sync_key";
    /**
     * Set only when the band's third auth response arrives and cleared in disconnect, so startAuth
     * skips the key write once this is true.
     */
    public boolean authorized;
    /**
     * Run by authListener each time the handshake completes; setAuthListener replaces it on every
     * tryAuth or startAuth call.
     */
    public BandSyncedCallback callback;
    /**
     * Records buffered from data packets in arrival order until saveData assigns them minute
     * timestamps and clears the list.
     */
    private List<MiBandActivityData> activityData = new ArrayList<>();
    /**
     * Recognises three responses by their first bytes and masked low nibbles. Step 1 answers with
     * the auth request, step 2 answers with five writes 100 ms apart, and step 3 marks the band
     * authorized. Thread.sleep blocks whichever thread delivers the notification for about 400 ms.
     */
    private NotifyListener authListener = new NotifyListener() {
        @Override
        public void onNotify(byte[] value) {
            Log.d(TAG, "Auth response: " + UserInfo.bytesToHex(value));
            try {
                // A first byte of 0x10, a second of 0x01 and a third byte whose low nibble is 1
                // select the first branch. For example, 0x10 0x01 0x81 matches because 0x81 & 0x0F
                // is 1.
                if (value[0] == 0x10 && value[1] == 0x01 && ((value[2] & 0x0F) == 1)) {
                    getIO().writeCharacteristic(MiBandUUID.CHARACTERISTIC_MIBAND2_AUTH, requestAuthNumber(), null);
                    Log.i(TAG, "Auth step 2");

                } else if (value[0] == 0x10 && ((value[1] & 0x0F) == 2) && value[2] == 0x01) {

                    // A second byte whose low nibble is 2 together with a third byte of 0x01
                    // selects this branch.
                    getIO().writeCharacteristic(MiBandUUID.CHARACTERISTIC_MIBAND4_AUTH, new byte[]{
                    }, null);
                    Thread.sleep(100);
                    getIO().writeCharacteristic(MiBandUUID.CHARACTERISTIC_MIBAND4_AUTH, new byte[]{
                    }, null);
                    Thread.sleep(100);
                    getIO().writeCharacteristic(MiBandUUID.CHARACTERISTIC_MIBAND4_AUTH, new byte[]{
                    }, null);
                    Thread.sleep(100);
                    getIO().writeCharacteristic(MiBandUUID.CHARACTERISTIC_MIBAND4_AUTH, new byte[]{
                    }, null);
                    Thread.sleep(100);
                    getIO().writeCharacteristic(MiBandUUID.CHARACTERISTIC_MIBAND4_AUTH, new byte[]{
                    }, null);
                    Log.i(TAG, "Auth step 3");
                } else if (value[0] == 0x10 && ((value[1] & 0x0F) == 3) && value[2] == 0x08) {
                    authorized = true;
                    MiBandButtonListener.init(context, getIO());
                    Log.i(TAG, "Auth should finish");
                    if (callback != null) {
                        callback.bandSynced(null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error authenticating Mi Band 2");
            }
        }
    };
    /**
     * Time of the first record in the current batch, parsed from the 15-byte metadata packet;
     * saveData needs it to be non-null whenever records are buffered.
     */
    private Calendar startTimestamp;
    /**
     * Counter of the last accepted data packet. It is -1 before the first packet, so the first
     * expected counter is 0.
     */
    private int lastPacketCounter = -1;

    public MiBand4(Context context, MiBandBleIO miBand2IO) {
        super(context, miBand2IO);
    }

    @Override
    public String getVersion() {
        return "2";
    }

    /**
     * Sends the auth request at once and schedules the key write AUTH_TIMEOUT ms later on a
     * Handler bound to the calling thread's Looper. Whichever path completes the handshake runs
     * the setup sequence, which ends by reporting success to the caller.
     */
    @Override
    public void doInitialSetup(final ActionCallback callback) {
        final BandSyncedCallback syncedCallback = new BandSyncedCallback() {
            @Override
            public void bandSynced(BluetoothDevice device) {
                readFirmwareVersion();
                readBattery();
                setCurrentTime();
                setHeartRateListener();
                setAlarmsAfterConnection();
                setRealTimeStepsNotifyListener(stepsListener);
                setActivityListeners();
                setBatteryLevelNotifyListener(batteryListener);
                checkFirstRun();
                // Runs on every completed handshake, so the caller can be notified more than once.
                callback.onSuccess(null);
            }
        };

        tryAuth(syncedCallback);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startAuth(syncedCallback);
            }
        }, AUTH_TIMEOUT);
    }

    @Override
    public void setRealTimeStepsNotifyListener(final RealtimeStepsNotifyListener realTimeStepsNotifyListener) {
        getIO().setNotifyListener(MiBandUUID.CHARACTERISTIC_REALTIME_STEPS_MIBAND2_UUID, new NotifyListener() {
            @Override
            public void onNotify(byte[] value) {
                if (value.length == 13) {
                    // Only 13-byte notifications are used; bytes 1 and 2 are the step count in
                    // little-endian order, so 0x10 then 0x02 gives 0x0210 = 528.
                    realTimeStepsNotifyListener.onNotify((value[2] & 0xff) << 8 | value[1] & 0xff);
                }
            }
        });
    }

    @Override
    public void setHeartRateScanListener(final HeartRateNotifyListener heartRateNotifyListener) {
        getIO().setNotifyListener(MiBandUUID.NOTIFICATION_HEART_RATE_MEASUREMENT, new NotifyListener() {
            @Override
            public void onNotify(byte[] value) {
                // The second byte, read as unsigned, is taken as the heart rate, so 0xB4 becomes
                // 180 rather than -76.
                heartRateNotifyListener.onNotify(value[1] & 0xff);
            }
        });
    }

    /**
     * Starts a fetch of records after the last sync time. It first sends the start command and
     * then, once that write succeeds, the fetch command; failures of either write are ignored.
     */
    @Override
    public void syncActivity() {
        setActivityListeners();
        GregorianCalendar sync = getLastSuccessfulSyncTime();
        // Resetting the counter makes the first data packet of this fetch be expected with counter
        // 0.
        lastPacketCounter = -1;
        // Command bytes 0x01 0x01 followed by the encoded last sync time at minute resolution.
        final byte[] command = Utils.join(new byte[]{0x01, 0x01}, Utils.getTimeBytes(sync, TimeUnit.MINUTES));
        final ActionCallback startedCallback = new ActionCallback() {
            @Override
            public void onSuccess(Object data) {
                EventBus.getDefault().post(new ActivitySyncStarted());
            }

            @Override
            public void onFail(int errorCode, String msg) {

            }
        };
        getIO().writeCharacteristic(MiBandUUID.MIBAND2.CHARACTERISTIC_FETCH_DATA_UUID, command, new ActionCallback() {
            @Override
            public void onSuccess(Object data) {
                getIO().writeCharacteristic(MiBandUUID.MIBAND2.CHARACTERISTIC_FETCH_DATA_UUID, Protocol.MIBAND2.COMMAND_FETCH_DATA, startedCallback);
            }

            @Override
            public void onFail(int errorCode, String msg) {
            }
        });

        log(TAG, "Activity sync started");
    }

    @Override
    public void startVibration(byte[] type) {
        // Ignores the requested pattern and always uses the Mi Band 4 vibration bytes.
        super.startVibration(Protocol.MIBAND4.VIBRATION);
    }

    @Override
    public void changeLanguage(byte[] type) {
        super.changeLanguage(type);
    }

    @Override
    public void startHeartRateScan() {
        super.startHeartRateScan();

        // Heart rate scans also turn on real-time step notifications, and stopHeartRateScan turns
        // them off again.
        enableRealtimeStepsNotify();
    }

    @Override
    public void stopHeartRateScan() {
        super.stopHeartRateScan();
        disableRealtimeStepsNotify();
    }

    @Override
    public void disconnect() {
        // Clearing the flag makes the next startAuth send the key again after reconnecting.
        authorized = false;
        super.disconnect();
    }

    @Override
    public void setAlarmInBand(MiBandAlarm miBandAlarm) {
        // Smart-wakeup alarms are also scheduled on the phone through SmartAlarmManager before the
        // alarm bytes are written to the band.
        if (miBandAlarm.isSmartWakeup()) {
            SmartAlarmManager.setSmartAlarm(context, miBandAlarm);
        }
        getIO().writeCharacteristic(MiBandUUID.CHARACTERISTICS_ALARMS_MIBAND2, miBandAlarm.getDataForMiBand2(), null);
    }

    /**
     * Stores the setup callback and subscribes authListener to the auth characteristic, which must
     * happen before the auth writes so their responses reach it.
     */
    private void setAuthListener(BandSyncedCallback callback) {
        this.callback = callback;
        setCustomNotifyListener(MiBandUUID.CHARACTERISTIC_MIBAND2_AUTH, authListener);
    }


    private byte[] getSecretKey() {
        return new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    }

    public byte[] requestAuthNumber() {
        return new byte[]{
        };
    }

    /**
     * Encrypts bytes 3 to 18 of the message, which form one 16-byte AES block, with AES in ECB
     * mode without padding. A message shorter than 19 bytes gets zero-filled by copyOfRange.
     */
    private byte[] handleAESAuth(byte[] message, byte[] secretKey)
            throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException {
        byte[] encodedMessage = Arrays.copyOfRange(message, 3, 19);
        Cipher aesCipher = Cipher.getInstance("AES/ECB/NoPadding");
        final SecretKeySpec keySpec = new SecretKeySpec(secretKey, "AES");
        aesCipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return aesCipher.doFinal(encodedMessage);
    }

    public void setHeartRateListener() {
        setHeartRateScanListener(heartRateNotifyListener);
    }

    /**
     * Sends the auth request; the result of the write is only logged, and the handshake continues
     * in authListener.
     */
    private void tryAuth(BandSyncedCallback callback) {
        setAuthListener(callback);
        getIO().writeCharacteristic(MiBandUUID.CHARACTERISTIC_MIBAND2_AUTH, requestAuthNumber(), new ActionCallback() {
            @Override
            public void onSuccess(Object data) {
                Log.d(TAG, "Auth number success");
            }

            @Override
            public void onFail(int errorCode, String msg) {
                Log.d(TAG, "Auth number failed");
            }
        });
    }

    public void startAuth(BandSyncedCallback callback) {
        setAuthListener(callback);
        // Only sends the key when no earlier handshake has set authorized.
        if (!authorized) {
            Log.d(TAG, "Auth should start");
            getIO().writeCharacteristic(MiBandUUID.CHARACTERISTIC_MIBAND2_AUTH, ArrayUtils.addAll(new byte[]{
            }, getSecretKey()), new ActionCallback() {
                @Override
                public void onSuccess(Object data) {
                    Log.d(TAG, "Auth init success");
                }

                @Override
                public void onFail(int errorCode, String msg) {
                    Log.d(TAG, "Auth init failed");
                }
            });
        } else {
            Log.d(TAG, "Auth not needed. Already authorized.");
        }
    }

    /**
     * Registers both sync listeners; syncActivity calls this again so a fetch always has them in
     * place.
     */
    public void setActivityListeners() {
        getIO().setNotifyListener(MiBandUUID.MIBAND2.CHARACTERISTIC_ACTIVITY_DATA_UUID, new NotifyListener() {
            @Override
            public void onNotify(byte[] data) {
                // Builds a colon-separated decimal dump of the packet for the debug log.
                String logData = "";
                for (byte b : data) {
                    logData += String.valueOf(b) + ":";
                }

                Log.d(TAG, "ACTIVITY data received: " + logData);
                handleActivityData(data);
            }
        });
        getIO().setNotifyListener(MiBandUUID.MIBAND2.CHARACTERISTIC_FETCH_DATA_UUID, new NotifyListener() {
            @Override
            public void onNotify(byte[] data) {
                handleActivityMetadata(data);
            }
        });
    }

    /**
     * A 15-byte packet carries the start time in bytes 7 to 14, and the sync ends at once if the
     * last sync was under two minutes ago. A 3-byte packet ends the transfer, saving only when it
     * equals the success response. Any other length ends the sync without saving.
     */
    public void handleActivityMetadata(byte[] value) {
        if (value.length == 15) {
            startTimestamp = Utils.fromTimeBytes(Arrays.copyOfRange(value, 7, value.length));
            long t = startTimestamp.getTimeInMillis();
            log(TAG, "Should get activity data from: " + new SimpleDateFormat().format(startTimestamp.getTime()) + " " + t);
            if (!shouldSynchronizeAgain()) {
                finishSynchronization();
            }
        } else if (value.length == 3) {
            if (Arrays.equals(Protocol.MIBAND2.RESPONSE_FINISH_SUCCESS, value)) {
                // end of data transfer
                log(TAG, "Activity data should finish");
                activitySyncFinished();
            } else {
                log(TAG, "Activity data should finish with error");
                finishSynchronization();
            }
        } else {
            finishSynchronization();
            Log.d(TAG, "WRONG ACTIVITY META DATA");
        }
    }

    /**
     * Gives each buffered record a timestamp one minute after the previous one. With a start of
     * 10:00 and three records, they get 10:00, 10:01 and 10:02, and 10:03 is stored as the last
     * sync time so the next fetch starts there.
     */
    private void saveData() {
        if (!activityData.isEmpty()) {
            GregorianCalendar t = (GregorianCalendar) startTimestamp.clone();
            ActiveAndroid.beginTransaction();
            try {
                for (MiBandActivityData miBandActivityData : activityData) {
                    miBandActivityData.setTimestamp((int) (t.getTimeInMillis() / 1000));
                    t.add(Calendar.MINUTE, 1);
                    Log.d(TAG, "ACT DATA - category: " + miBandActivityData.getCategory() + " steps: " + miBandActivityData.getSteps() + "" + miBandActivityData.getHeartRate() + "" + miBandActivityData.getRawIntensity() + " timestamp: " + miBandActivityData.getGroupingTimestamp());
                    miBandActivityData.save();
                }
                // The transaction is marked successful only after every record saved; otherwise
                // the catch path ends it unmarked and rethrows, leaving the buffer and
                // startTimestamp untouched.
                ActiveAndroid.setTransactionSuccessful();
                ActiveAndroid.endTransaction();
                log(TAG, "Saved " + activityData.size() + " new activity records");
                saveLastSynchronizationTime(t);
                activityData.clear();
                startTimestamp = null;
            } catch (Throwable e) {
                ActiveAndroid.endTransaction();
                log(TAG, "Saved " + activityData.size() + " new activity records");
                throw e;
            }
        }
    }

    /**
     * Stored as epoch milliseconds in the app preferences under LAST_SYNC_KEY.
     */
    private void saveLastSynchronizationTime(GregorianCalendar t) {
        APP.getInstance().getPreferences().put(LAST_SYNC_KEY, t.getTimeInMillis());
    }

    /**
     * A data packet is one counter byte plus 4-byte records, so its length is 4n+1, and packets of
     * other lengths are ignored. A counter that does not follow the last one ends the batch and
     * saves what was buffered.
     */
    public void handleActivityData(byte[] value) {
        if (value.length % 4 == 1) {
            int packetCounter = (lastPacketCounter + 1);
            // Comparing through a byte cast lets the counter wrap: after 254 the expected value
            // 255 casts to -1, which equals a received 0xFF.
            if ((byte) packetCounter == value[0]) {
                lastPacketCounter = packetCounter;
                bufferActivityData(value);
                return;
            }
            activitySyncFinished();
        }
    }

    private void activitySyncFinished() {
        lastPacketCounter = -1;
        // Read before saveData, because saveData clears the buffer.
        boolean receivedData = !activityData.isEmpty();
        saveData();
        log(TAG, "Activity sync finished");
        // Fetches the next chunk only if this one brought records and the saved sync time is still
        // more than two minutes old; otherwise the sync ends.
        if (receivedData && shouldSynchronizeAgain()) {
            syncActivity();
        } else {
            finishSynchronization();
        }
    }

    /**
     * Announces the end of the sync on the event bus and asks the smart alarm receiver to analyse
     * the new data.
     */
    private void finishSynchronization() {
        EventBus.getDefault().post(new ActivitySyncFinished());
        notifySmartAlarmManagerAboutNewData();
    }

    private void notifySmartAlarmManagerAboutNewData() {
        Intent intent = new Intent(context, SmartAlarmReceiver.class);
        intent.setAction("analyze_data");
        context.sendBroadcast(intent);
    }

    /**
     * True when the last sync time is more than 120000 ms behind now. A last sync three minutes
     * ago gives true, and one a minute ago gives false.
     */
    private boolean shouldSynchronizeAgain() {
        GregorianCalendar last = getLastSuccessfulSyncTime();
        long MIN_LEFT = 2 * 60 * 1000;
        return (last.getTimeInMillis() + MIN_LEFT) < System.currentTimeMillis();

    }

    private void bufferActivityData(byte[] value) {
        final int dataSize = value.length;
        // The 4n+1 length is checked again here because the loop reads four bytes per step from
        // index 1.
        if (dataSize % 4 != 1) {
            throw new AssertionError("Unexpected activity array size: " + dataSize);
        }
        for (int i = 1; i < dataSize; i += 4) {
            activityData.add(readData(value[i], value[i + 1], value[i + 2], value[i + 3]));
        }
    }

    /**
     * Each byte is read as unsigned, so values range from 0 to 255.
     */
    private MiBandActivityData readData(byte category, byte rawIntensity, byte steps, byte heartRate) {
        MiBandActivityData data = new MiBandActivityData();
        data.setCategory(category & 0xff);
        data.setRawIntensity(rawIntensity & 0xff);
        data.setSteps(steps & 0xff);
        data.setHeartRate(heartRate & 0xff);
        return data;
    }

    /**
     * A stored value of 0 means no sync has been saved yet, and in that case the fetch starts one
     * day before now.
     */
    private GregorianCalendar getLastSuccessfulSyncTime() {
        long lastSync = APP.getInstance().getPreferences().getLong(LAST_SYNC_KEY, 0L);
        if (lastSync != 0) {
            GregorianCalendar calendar = Utils.createCalendar();
            calendar.setTimeInMillis(lastSync);
            return calendar;
        } else {
            GregorianCalendar calendar = Utils.createCalendar();
            calendar.add(Calendar.DATE, -1);
            return calendar;
        }
    }

    /**
     * Writes to logcat and also to the SmartAlarmLog.
     */
    private void log(String tag, String msg) {
        Log.d(tag, msg);
        SmartAlarmLog.getInstance().log(msg);
    }

}
