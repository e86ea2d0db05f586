/*
 * Connects to a Mi Band 2 over BLE: it authenticates with a per-install AES key, runs the setup
 * steps once that succeeds, and copies the band's minute-by-minute activity history into the local
 * database. doInitialSetup sends an auth-number request at once and, after AUTH_TIMEOUT, the key
 * message; AuthResponseListener moves through the three auth replies and finally calls the saved
 * BandSyncedCallback. syncActivity writes a start time to the fetch characteristic. Metadata
 * notifications set startTimestamp, data notifications fill activityData under a packet-counter
 * check, and saveData stamps the records one minute apart. A new sync follows while the saved
 * last-sync time is more than two minutes old.
 */
package com.galvovex.fit.miband.api;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Base64;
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
import java.security.SecureRandom;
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

public class MiBand2 extends BaseMiBand {
  /**
   * Delay in milliseconds passed to postDelayed before startAuth runs.
   */
  private static final int AUTH_TIMEOUT = 5000;
  private static final String TAG = "MiBand2";
  private static final String LAST_SYNC_KEY = "last_sync_key";
  private static final String SECRET_KEY = "miband2_secret_key";
  /**
   * Set only by the third auth reply and cleared by disconnect; while true, startAuth returns
   * without writing the key.
   */
  private boolean authorized;
  /**
   * Saved by setAuthListener and invoked by AuthResponseListener with a null device once the third
   * auth reply arrives.
   */
  private BandSyncedCallback callback;
  /**
   * Time of the first record in the current batch, taken from 15-byte metadata; saveData counts
   * forward from a clone of it and then resets it to null.
   */
  private Calendar startTimestamp;
  /**
   * Records buffered from data notifications until saveData writes and clears them.
   */
  private List<MiBandActivityData> activityData = new ArrayList<>();
  private NotifyListener authListener = new AuthResponseListener();
  /**
   * Counter of the last accepted data packet; -1 means the next packet must carry counter 0.
   */
  private int lastPacketCounter = -1;

  public MiBand2(Context context, MiBandBleIO bleIo) {
    super(context, bleIo);
  }

  @Override
  public void doInitialSetup(final ActionCallback callback) {
    // These setup calls run only after the band confirms auth step 3, because AuthResponseListener
    // is what fires this callback.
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
        callback.onSuccess(null);
      }
    };
    // The auth-number request goes out first; if the band answers it, the chain can reach step 3
    // without the key being sent. startAuth still runs after the delay but writes nothing if
    // authorized is already true.
    tryAuth(syncedCallback);
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        startAuth(syncedCallback);
      }
    }, AUTH_TIMEOUT);
  }

  @Override
  public void setRealTimeStepsNotifyListener(final RealtimeStepsNotifyListener listener) {
    getIO().setNotifyListener(MiBandUUID.CHARACTERISTIC_REALTIME_STEPS_MIBAND2_UUID, new NotifyListener() {
      @Override
      public void onNotify(byte[] data) {
        // Only 13-byte notifications count; bytes 1 and 2 form a little-endian step total, e.g.
        // 0x10 and 0x27 give 0x2710 = 10000.
        if (data.length == 13) {
          listener.onNotify(((data[1] & 0xFF) | ((data[2] & 0xFF) << 8)));
        }
      }
    });
  }

  @Override
  public void setHeartRateScanListener(final HeartRateNotifyListener listener) {
    getIO().setNotifyListener(MiBandUUID.NOTIFICATION_HEART_RATE_MEASUREMENT, new NotifyListener() {
      @Override
      public void onNotify(byte[] data) {
        // Byte 1 is read unsigned, so 0xB4 reports 180 rather than -76.
        listener.onNotify((int) data[1] & 0xFF);
      }
    });
  }

  @Override
  public void syncActivity() {
    setActivityListeners();
    GregorianCalendar calendar = getLastSuccessfulSyncTime();
    // Reset so the first packet of this fetch must carry counter 0.
    lastPacketCounter = -1;
    byte[] timeBytes = Utils.getTimeBytes(calendar, TimeUnit.MINUTES);
    // Request is bytes 1,1 followed by the start time at minute resolution; the start is the saved
    // last-sync time, or one day back if none is saved.
    byte[] startDate = Utils.join(new byte[]{1, 1}, timeBytes);

    final ActionCallback dataCallback = new ActivitySyncStartedCallback();
    // The fetch command is written only after the start-time write succeeds, and its success posts
    // ActivitySyncStarted; a failed first write sends nothing further.
    getIO().writeCharacteristic(MiBandUUID.MIBAND2.CHARACTERISTIC_FETCH_DATA_UUID, startDate, new ActionCallback() {
      @Override
      public void onSuccess(Object data) {
        getIO().writeCharacteristic(MiBandUUID.MIBAND2.CHARACTERISTIC_FETCH_DATA_UUID, Protocol.MIBAND2.COMMAND_FETCH_DATA, dataCallback);
      }

      @Override
      public void onFail(int errorCode, String msg) {

      }
    });
    log(TAG, "Activity sync started");
  }

  @Override
  public void startVibration(byte[] command) {
    // The command argument is ignored; VIBRATION_WITH_LED is passed every time.
    super.startVibration(Protocol.VIBRATION_WITH_LED);
  }

  @Override
  public void changeLanguage(byte[] command) {
    super.changeLanguage(command);
  }

  @Override
  public void startHeartRateScan() {
    super.startHeartRateScan();
    // Step notifications are switched on with the heart-rate scan and off again when it stops.
    enableRealtimeStepsNotify();
  }

  @Override
  public void stopHeartRateScan() {
    super.stopHeartRateScan();
    disableRealtimeStepsNotify();
  }

  @Override
  public void disconnect() {
    // Clearing the flag makes the next startAuth send the key again.
    authorized = false;
    super.disconnect();
  }

  @Override
  public String getVersion() {
    return "2";
  }

  @Override
  public void startFirmwareUpdate(String url) {

  }

  @Override
  protected void setAlarmInBand(MiBandAlarm alarm) {
    // Smart-wakeup alarms are also registered with SmartAlarmManager; every alarm is written to
    // the band, with no result callback.
    if (alarm.isSmartWakeup()) {
      SmartAlarmManager.setSmartAlarm(context, alarm);
    }
    getIO().writeCharacteristic(MiBandUUID.CHARACTERISTICS_ALARMS_MIBAND2, alarm.getDataForMiBand2(), null);
  }

  /**
   * Replaces the saved callback, so whichever of tryAuth or startAuth ran last decides what the
   * final auth step calls.
   */
  private void setAuthListener(BandSyncedCallback syncedCallback) {
    this.callback = syncedCallback;
    setCustomNotifyListener(MiBandUUID.CHARACTERISTIC_MIBAND2_AUTH, authListener);
  }

  /**
   * A random key made once for this install and kept in the band settings; startAuth hands it to
   * the band before the challenge.
   */
  private byte[] getSecretKey() {
    String stored = APP.getInstance().getPreferences().getString(SECRET_KEY, "");
    // An empty stored value means no key yet: 16 random bytes, the AES-128 key size handleAESAuth
    // needs, are stored as Base64 without line breaks so later calls decode the same bytes.
    if (stored.length() == 0) {
      byte[] key = new byte[16];
      new SecureRandom().nextBytes(key);
      stored = Base64.encodeToString(key, Base64.NO_WRAP);
      APP.getInstance().getPreferences().put(SECRET_KEY, stored);
    }
    return Base64.decode(stored, Base64.NO_WRAP);
  }

  /**
   * Two-byte request written by tryAuth and again as auth step 2.
   */
  private byte[] requestAuthNumber() {
    return new byte[]{0x02, 0x08};
  }

  private byte[] handleAESAuth(byte[] data, byte[] secretKey) throws InvalidKeyException,
      NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException {
    // Bytes 3 to 18 are the 16-byte challenge after the three header bytes; copyOfRange pads with
    // zeros if the reply is shorter, and ECB with no padding encrypts exactly this one block.
    byte[] rand = Arrays.copyOfRange(data, 3, 19);
    Cipher aesCipher = Cipher.getInstance("AES/ECB/NoPadding");
    aesCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secretKey, "AES"));
    return aesCipher.doFinal(rand);
  }

  private void setHeartRateListener() {
    setHeartRateScanListener(heartRateNotifyListener);
  }

  private void tryAuth(final BandSyncedCallback callback) {
    setAuthListener(callback);
    ActionCallback authNumberCallback = new AuthNumberCallback();
    getIO().writeCharacteristic(MiBandUUID.CHARACTERISTIC_MIBAND2_AUTH, requestAuthNumber(), authNumberCallback);
  }

  private void startAuth(final BandSyncedCallback callback) {
    setAuthListener(callback);

    if (authorized) {
      Log.d(TAG, "Auth not needed. Already authorized.");
      return;
    }
    Log.d(TAG, "Auth should start");
    // Key message: 0x01, 0x08, then the 16 key bytes, 18 bytes in all.
    byte[] responseData = ArrayUtils.addAll(new byte[]{0x01, 0x08}, getSecretKey());
    ActionCallback authInitCallback = new AuthInitCallback();
    getIO().writeCharacteristic(MiBandUUID.CHARACTERISTIC_MIBAND2_AUTH, responseData, authInitCallback);
  }

  /**
   * The activity characteristic carries the records; the fetch characteristic carries start
   * metadata and finish codes.
   */
  public void setActivityListeners() {
    getIO().setNotifyListener(MiBandUUID.MIBAND2.CHARACTERISTIC_ACTIVITY_DATA_UUID, new NotifyListener() {
      @Override
      public void onNotify(byte[] data) {
        String dataString = "";
        for (byte dataChunk : data) {
          // Logs each byte as a signed decimal, separated by colons.
          dataString += String.valueOf(dataChunk) + ":";
        }
        Log.d(TAG, "ACTIVITY data received: " + dataString);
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

  private void handleActivityMetadata(byte[] data) {
    // In a 15-byte reply, bytes 7 to 14 hold the start time of the records; if the last sync is
    // within two minutes of now, sync ends at once.
    if (data.length == 15) {
      startTimestamp = Utils.fromTimeBytes(Arrays.copyOfRange(data, 7, data.length));
      SimpleDateFormat dateFormat = new SimpleDateFormat();
      log(TAG, "Should get activity data from: " + dateFormat.format(startTimestamp.getTime()) + " " + startTimestamp.getTimeInMillis());
      if (!shouldSynchronizeAgain()) {
        finishSynchronization();
      }
    } else if (data.length == 3) {
      if (Arrays.equals(Protocol.MIBAND2.RESPONSE_FINISH_SUCCESS, data)) {
        log(TAG, "Activity data should finish");
        activitySyncFinished();
        return;
      }
      log(TAG, "Activity data should finish with error");
      finishSynchronization();
    } else {
      // Any other length ends sync and leaves the buffer as it is.
      finishSynchronization();
      Log.d(TAG, "WRONG ACTIVITY META DATA");
    }
  }

  private void saveData() {
    if (!activityData.isEmpty()) {
      // One record per minute: with a start of 10:00 and three records the stamps are 10:00, 10:01
      // and 10:02, cal ends at 10:03, and that becomes the last-sync time. Stamps are stored as
      // seconds cast to int.
      Calendar cal = (Calendar) startTimestamp.clone();
      int savedCount = activityData.size();
      ActiveAndroid.beginTransaction();
      try {
        for (MiBandActivityData dataStructure : activityData) {
          dataStructure.setTimestamp((int) (cal.getTimeInMillis() / 1000L));
          cal.add(Calendar.MINUTE, 1);
          Log.d(TAG, "ACT DATA - category: " + dataStructure.getCategory()
              + " steps: " + dataStructure.getSteps()
              + " hr: " + dataStructure.getHeartRate()
              + " i: " + dataStructure.getRawIntensity()
              + " timestamp: " + dataStructure.getGroupingTimestamp()
          );
          dataStructure.save();
        }

        // Reached only when every save returns, so the success marker, the last-sync time and the
        // buffer reset are all skipped if the loop throws; endTransaction still runs in finally.
        ActiveAndroid.setTransactionSuccessful();
        // cal is one minute past the last record, so the next fetch starts just after it.
        saveLastSynchronizationTime((GregorianCalendar) cal);
        activityData.clear();
        startTimestamp = null;
      } finally {
        ActiveAndroid.endTransaction();
        log(TAG, "Saved " + savedCount + " new activity records");
      }
    }
  }

  private void saveLastSynchronizationTime(GregorianCalendar cal) {
    APP.getInstance().getPreferences().put(LAST_SYNC_KEY, cal.getTimeInMillis());
  }

  private void handleActivityData(byte[] data) {
    // A packet is one counter byte plus 4-byte records, so its length must be 4n+1, e.g. 17 bytes
    // hold 4 records; other lengths are dropped.
    if ((data.length % 4) != 1) {
      return;
    }
    // Compared as bytes, so the counter wraps: after lastPacketCounter reaches 255, the expected
    // value (byte)256 is 0 and a packet with counter 0 is accepted.
    byte expectedPacketCounter = (byte) (lastPacketCounter + 1);
    byte currentPacketCounter = data[0];
    if (expectedPacketCounter == currentPacketCounter) {
      lastPacketCounter++;
      bufferActivityData(data);
    } else {
      // An out-of-order packet ends the batch: what is buffered is saved and another sync may
      // follow.
      activitySyncFinished();
    }
  }

  private void activitySyncFinished() {
    lastPacketCounter = -1;
    // Checked before saveData clears the buffer; an empty batch never starts another sync, which
    // keeps a band with no new data from looping.
    boolean receivedData = !activityData.isEmpty();
    saveData();
    log(TAG, "Activity sync finished");
    if (receivedData && shouldSynchronizeAgain()) {
      syncActivity();
    } else {
      finishSynchronization();
    }
  }

  private void finishSynchronization() {
    // Every path that ends a sync posts ActivitySyncFinished and asks SmartAlarmReceiver to
    // analyze the data.
    EventBus.getDefault().post(new ActivitySyncFinished());
    notifySmartAlarmManagerAboutNewData();
  }

  private void notifySmartAlarmManagerAboutNewData() {
    Intent intent = new Intent(context, SmartAlarmReceiver.class);
    intent.setAction("analyze_data");
    context.sendBroadcast(intent);
  }

  private boolean shouldSynchronizeAgain() {
    GregorianCalendar lastSuccessfulSyncTime = getLastSuccessfulSyncTime();
    // True when the saved sync time is more than 120000 ms before now; with nothing saved, the
    // one-day-back default makes it true.
    long twoMinutes = 2 * 60 * 1000;
    long syncedTime = lastSuccessfulSyncTime.getTimeInMillis();
    return syncedTime + twoMinutes < System.currentTimeMillis();
  }

  private void bufferActivityData(byte[] data) {
    int length = data.length;
    if ((length % 4) != 1) {
      // handleActivityData already drops other lengths, so this fires only if the method is called
      // some other way.
      throw new AssertionError("Unexpected activity array size: " + length);
    }
    for (int i = 1; i < length; i += 4) {
      MiBandActivityData stepsData = readData(data[i], data[i + 1], data[i + 2], data[i + 3]);
      activityData.add(stepsData);
    }
  }

  /**
   * Each byte is read unsigned, giving 0 to 255.
   */
  private MiBandActivityData readData(byte category, byte intensity, byte steps, byte heartRate) {
    final MiBandActivityData data = new MiBandActivityData();
    data.setCategory(category & 0xFF);
    data.setRawIntensity(intensity & 0xFF);
    data.setSteps(steps & 0xFF);
    data.setHeartRate(heartRate & 0xFF);
    return data;
  }

  private GregorianCalendar getLastSuccessfulSyncTime() {
    long savedLastSyncTime = APP.getInstance().getPreferences().getLong(LAST_SYNC_KEY, 0L);
    // Zero means no sync time was ever saved.
    if (savedLastSyncTime != 0) {
      GregorianCalendar oldestAllowedLastSyncTimestamp = Utils.createCalendar();
      oldestAllowedLastSyncTimestamp.setTimeInMillis(savedLastSyncTime);
      return oldestAllowedLastSyncTimestamp;
    }
    Calendar oneDayBefore = Utils.createCalendar();
    oneDayBefore.add(Calendar.DAY_OF_MONTH, -1);
    return (GregorianCalendar) oneDayBefore;
  }

  /**
   * Writes to logcat and also to SmartAlarmLog.
   */
  private void log(String tag, String message) {
    Log.d(tag, message);
    SmartAlarmLog.getInstance().log(message);
  }

  /**
   * Posts ActivitySyncStarted once the fetch command write succeeds.
   */
  class ActivitySyncStartedCallback implements ActionCallback {
    @Override
    public void onSuccess(Object data) {
      EventBus.getDefault().post(new ActivitySyncStarted());
    }

    @Override
    public void onFail(int errorCode, String msg) {

    }
  }

  /**
   * Only logs the outcome of the key write; the auth chain continues from AuthResponseListener.
   */
  class AuthInitCallback implements ActionCallback {
    @Override
    public void onSuccess(Object data) {
      Log.d(TAG, "Auth init success");
    }

    @Override
    public void onFail(int errorCode, String msg) {
      Log.d(TAG, "Auth init failed");
    }
  }

  /**
   * Only logs the outcome of the auth-number request.
   */
  class AuthNumberCallback implements ActionCallback {
    @Override
    public void onSuccess(Object data) {
      Log.d(TAG, "Auth number success");

    }

    @Override
    public void onFail(int errorCode, String msg) {
      Log.d(TAG, "Auth number failed");

    }
  }

  /**
   * Replies begin 0x10, then the step being answered, then 0x01 for success: step 1 asks for a
   * number, step 2 sends 0x03, 0x08 and the encrypted challenge, step 3 marks authorized and
   * starts MiBandButtonListener. Other replies are ignored, and exceptions, including a reply
   * shorter than three bytes, are only logged.
   */
  class AuthResponseListener implements NotifyListener {
    @Override
    public void onNotify(byte[] data) {
      Log.d(TAG, "Auth response: " + UserInfo.bytesToHex(data));
      try {
        if (data[0] == 0x10 && data[1] == 0x01 && data[2] == 0x01) {
          getIO().writeCharacteristic(MiBandUUID.CHARACTERISTIC_MIBAND2_AUTH, requestAuthNumber(), null);
          Log.i(TAG, "Auth step 2");
        } else if (data[0] == 0x10 && data[1] == 0x02 && data[2] == 0x01) {
          byte[] encryptedPayload = handleAESAuth(data, getSecretKey());
          byte[] npayloadData = ArrayUtils.addAll(new byte[]{0x03, 0x08}, encryptedPayload);
          getIO().writeCharacteristic(MiBandUUID.CHARACTERISTIC_MIBAND2_AUTH, npayloadData, null);
          Log.i(TAG, "Auth step 3");
        } else if (data[0] == 0x10 && data[1] == 0x03 && data[2] == 0x01) {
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
  }
}
