/*
 * Runs in the background as an Android service that scans for Bluetooth LE devices, keeps those
 * that Utils.isMiBand accepts, connects automatically to the one whose address is saved in
 * preferences, and forwards requests to the connected band. Requests arrive as intents in
 * onStartCommand carrying a ServiceRequestType, and results leave through BroadcastSender, partly
 * fed by EventBus subscriber methods. Band work runs on a private HandlerThread, while
 * statusHandler rebroadcasts connection and heart-rate state every 5 seconds. An action that needs
 * a band is either posted at once or kept as one pending callback that runs after initial setup
 * succeeds. Reconnection uses a repeating AlarmManager broadcast to ServiceBroadcastReceiver
 * carrying EVENT_RECONNECT.
 */
package com.galvovex.fit.ble;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.fit.ble.communication.BroadcastSender;
import com.galvovex.fit.ble.communication.ServiceBroadcastReceiver;
import com.galvovex.fit.ble.communication.ServiceRequestType;
import com.galvovex.fit.ble.communication.ServiceStatusType;
import com.galvovex.fit.ble.communication.uievents.ActivitySyncFinished;
import com.galvovex.fit.ble.gatt.GattManager;
import com.galvovex.fit.database.MiBandAlarmsManager;
import com.galvovex.fit.helpers.BluetoothHelper;
import com.galvovex.fit.helpers.PermissionHelper;
import com.galvovex.fit.helpers.PreferencesHelper;
import com.galvovex.fit.helpers.TrackingHelper;
import com.galvovex.fit.miband.ActivitySynchronizationReceiver;
import com.galvovex.fit.miband.MeasurementsManager;
import com.galvovex.fit.miband.MiBandBridge;
import com.galvovex.fit.miband.UICommunicationService;
import com.galvovex.fit.miband.Utils;
import com.galvovex.fit.listener.ActionCallback;
import com.galvovex.fit.miband.api.MiBandBleIO;
import com.galvovex.fit.miband.api.MiBandInterface;
import com.galvovex.fit.miband.events.BandBatteryLevel;
import com.galvovex.fit.miband.events.BandFirmwareVersion;
import com.galvovex.fit.miband.events.FirmwareUpdateStateChangeEvent;
import com.galvovex.fit.miband.events.HeartRateMeasuredEvent;
import com.galvovex.fit.miband.events.SingleHeartRateMeasuredEvent;
import com.galvovex.fit.miband.events.StepsMeasuredEvent;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;


public class BleCommunicationService extends Service
{
  /**
   * Set in onCreate, so getInstance returns null until the service has been created.
   */
  public static BleCommunicationService instance;
  /**
   * Preference key under which saveKnownDevice stores the band's name.
   */
  public static String KNOWN_DEVICE_NAME = "known_device_name";
  private static String KNOWN_DEVICE_MAC_ADDRESS = "known_device_mac_address";
  /**
   * Milliseconds a scan runs before the delayed stopScanProcedure ends it.
   */
  private static final long SCAN_LENGTH = 10000;
  /**
   * Base reconnect interval in milliseconds; getReconnectInterval adds one more of these for each
   * counted attempt.
   */
  private static final long RECONNECT_INTERVAL = 60000;
  /**
   * Milliseconds after which connectDevice clears the connecting flag and tries a new scan,
   * whether or not the link came up.
   */
  private static final int CONNECTION_TIMEOUT = 10000;
  /**
   * Preference key for the requested continuous heart-rate scan, so the request outlives a service
   * restart.
   */
  private static String HEART_RATE_SCAN_ACTIVE = "heart_rate_scan_active";
  private HandlerThread handlerThread;
  /**
   * Runs on handlerThread's looper and serializes connects, scan stops, found-device broadcasts
   * and every band action.
   */
  private Handler handler;
  /**
   * Created in onCreate without a looper argument, so it uses the looper of the thread that
   * creates the service, and drives the 5-second status loop.
   */
  private Handler statusHandler;
  /**
   * Becomes true only when doInitialSetup succeeds, and suppresses the periodic connection-state
   * broadcast while setup is running.
   */
  private boolean initialSetupFinished = false;
  private String knownDeviceMacAddress;
  private String knownDeviceName;
  /**
   * Bands found in the current scan; startScan replaces the list, and it is copy-on-write so the
   * handler thread can iterate while scan callbacks add to it.
   */
  private List<BluetoothDevice> miBandDevices;
  private BluetoothAdapter.LeScanCallback scanCallback;
  private ScanCallback leScanCallback;
  /**
   * Address-to-device map that connectDevice(String) looks up; entries from earlier scans are
   * kept.
   */
  private HashMap<String, BluetoothDevice> devices;
  /**
   * Blocks a second scan from starting until stopScanProcedure clears it.
   */
  private boolean scanInProgress = false;
  private BluetoothAdapter bluetoothAdapter;
  private BluetoothLeScanner leScanner;
  private BroadcastSender sender;
  private MiBandBleIO miBandBleIO;
  private BluetoothManager bluetoothManager;
  /**
   * Counts EVENT_RECONNECT requests since the last stopReconnectTimer, which resets it to zero.
   */
  private int reconnectAttempts;
  private GattManager gattManager;
  /**
   * True from the moment a GATT connect starts until characteristics are discovered or the timeout
   * fires; while true, no new scan or connect starts.
   */
  private boolean connecting;
  /**
   * Only one action can wait here; a later request made while disconnected replaces the earlier
   * one.
   */
  private Runnable afterConnectionCallback;
  /**
   * Null until the first connect attempt, then replaced by a fresh MiBandBridge on each attempt.
   */
  private MiBandInterface connectedMiBand;
  private MeasurementsManager measurementsManager;

  public static BleCommunicationService getInstance()
  {
    return instance;
  }

  /**
   * Returns null, so clients cannot bind; the service is only started, and it takes commands
   * through intents.
   */
  @Override
  public IBinder onBind(Intent intent)
  {
    return null;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    instance = this;
    EventBus.getDefault().register(this);
    statusHandler = new Handler();

    // If Bluetooth is unavailable, bluetoothManager and bluetoothAdapter stay null, so startScan
    // does nothing and isConnected reports false.
    BluetoothHelper.runIfBluetoothAvailable(new Runnable()
    {
      @Override public void run()
      {
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
      }
    });
    sender = new BroadcastSender(this);
    handlerThread = new HandlerThread("HandlerThread");
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());
    devices = new HashMap<String, BluetoothDevice>();
    miBandDevices = new CopyOnWriteArrayList<>();
    // Callback for the pre-Lollipop scan path; the Lollipop and later path uses getScanCallback
    // instead.
    scanCallback = new BluetoothAdapter.LeScanCallback()
    {
      @Override
      public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
      {
        if (device != null)
        {
          checkIfMiBandDevice(device);
        }
      }
    };
    measurementsManager = new MeasurementsManager(this);
    miBandBleIO = new MiBandBleIO(this);

    // Created here so isConnected can ask for the connected GATT before any connection exists;
    // connectDevice builds a new one for each attempt.
    gattManager = new GattManager(miBandBleIO);
    miBandBleIO.setGattManager(gattManager);
    knownDeviceMacAddress = preferences().getString(KNOWN_DEVICE_MAC_ADDRESS, null);
    knownDeviceName = preferences().getString(KNOWN_DEVICE_NAME, null);
    startScan();
    postStateUpdateToUI();

    // From Android O a background service must go foreground with a notification. The channel uses
    // IMPORTANCE_MIN and the notification id is 101.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      // Also starts UICommunicationService as a foreground service.
      ContextCompat.startForegroundService(this, new Intent(this, UICommunicationService.class));

      String NOTIFICATION_CHANNEL_ID = "my_service";
      String channelName = "My Background Service";
      NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_MIN);
      NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      manager.createNotificationChannel(chan);

      NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
      Notification notification = notificationBuilder
          .setSmallIcon(R.drawable.icon_galvovex)
          .setPriority(NotificationCompat.PRIORITY_MIN)
          .setCategory(Notification.CATEGORY_SERVICE)
          .build();
      startForeground(101, notification);
    }
  }


  private void postStateUpdateToUI()
  {
    statusHandler.removeCallbacksAndMessages(null);
    statusHandler.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        if(!connecting && initialSetupFinished)
          broadcastConnectionState();

        broadcastHeartRateScanActive();

        postStateUpdateToUI();
      }
    }, 5 * 1000);
  }

  @Override
  public void onDestroy()
  {
    // Disconnects the band before unregistering from EventBus and quitting the thread; quitting
    // discards any work still queued on handler.
    disconnect();
    EventBus.getDefault().unregister(this);
    statusHandler.removeCallbacksAndMessages(null);
    handlerThread.quit();
    super.onDestroy();
  }


  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    knownDeviceMacAddress = preferences().getString(KNOWN_DEVICE_MAC_ADDRESS, null);
    knownDeviceName = preferences().getString(KNOWN_DEVICE_NAME, null);

    if (intent != null)
    {
      ServiceRequestType actionType = (ServiceRequestType) intent.getSerializableExtra("arg_action_event");
      handleActionType(actionType, intent);
    }
    return START_STICKY;
  }

  public void broadcastHeartRate(int heartRate)
  {
    sender.sendBroadcast(ServiceStatusType.STATUS_HEART_RATE, heartRate);
  }

  public void broadcastSteps(int steps)
  {
    sender.sendBroadcast(ServiceStatusType.STATUS_STEPS, steps);
  }

  public void sendVibration(final byte[] bytes)
  {
    runIfMiBandConnected(new Runnable()
    {
      @Override public void run()
      {
        connectedMiBand.startVibration(bytes);
      }
    });
  }

  public void reconnect()
  {
    handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        connectedMiBand.disconnect();
      }
    });
    startScan();
    stopReconnectTimer();
    startReconnectTimer();
  }

  public void connectDevice(String macAddress)
  {
    loadConnectedDevices();
    connectDevice(devices.get(macAddress));
  }

  public void characteristicsDiscovered()
  {
    connecting = false;
    stopReconnectTimer();
    TrackingHelper.registerBandInServer(BleCommunicationService.this, connectedMiBand.getVersion());
    sender.sendBroadcast(ServiceStatusType.STATUS_SERVICES_DISCOVERED);
    handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        initialSetupFinished = false;
        connectedMiBand.doInitialSetup(new ActionCallback()
        {
          @Override
          public void onSuccess(Object result)
          {
            initialSetupFinished = true;
            broadcastMiBandReady(connectedMiBand.getMiBandDevice());
            checkIfHeartRateScanShouldContinue();
            ActivitySynchronizationReceiver.scheduleActivitySynchronization(getApplicationContext());
            runAfterConnectionCallback();
          }

          @Override
          public void onFail(int errorCode, String msg)
          {

          }
        });
      }
    });

  }

  @Subscribe
  public void heartRateMeasured(final HeartRateMeasuredEvent event)
  {
    broadcastHeartRateScanActive();
    if (isHeartRateScanActive())
    {
      measurementsManager.onHeartRateMeasured(event.heartRate);
      sender.sendBroadcast(ServiceRequestType.EVENT_HEART_RATE_SCAN_CONTINUE);
    }
    else
    {
      sender.sendBroadcast(ServiceRequestType.EVENT_HEART_RATE_SCAN_STOP);
    }
  }

  @Subscribe
  public void singleHeartRateMeasured(SingleHeartRateMeasuredEvent event)
  {
    sender.sendBroadcast(ServiceStatusType.STATUS_SINGLE_HEART_RATE, event.heartRate);
  }

  @Subscribe
  public void stepsMeasured(StepsMeasuredEvent event)
  {
    measurementsManager.onStepsMeasured(event.steps);
  }

  public void handleActionType(ServiceRequestType actionType, Intent intent)
  {
    startScan();
    if (actionType != null) switch (actionType)
    {
      case EVENT_START_SCAN:
      {
        startScan();
        break;
      }
      case EVENT_CONNECT_DEVICE:
      {
        // The "arg_action_data" extra carries the target MAC address.
        String deviceMacAddress = intent.getExtras().getString("arg_action_data");
        connectDevice(deviceMacAddress);
        break;
      }
      case EVENT_RECONNECT:
      {
        startScan();
        // Each alarm-driven reconnect lengthens the next interval; for example, after three of
        // them the interval is 60000 + 3 × 60000 = 240000 ms.
        reconnectAttempts++;
        resetReconnectTimer();
        break;
      }
      case EVENT_GET_CONNNECTED_DEVICE:
      {
        broadcastConnectedDevice();
        break;
      }
      case EVENT_GET_HEART_RATE_SCAN_STATUS:
      {
        broadcastHeartRateScanActive();
        break;
      }
      case EVENT_CHECK_CONNECTION_STATE:
      {
        broadcastConnectionState();
        break;
      }
      case EVENT_DISCONNECT_DEVICE:
      {
        disconnectAndForget();
        break;
      }
      case EVENT_DEVICE_DISCONNECTED:
      {
        disconnect();
        break;
      }
      case EVENT_UPDATE_FIRMWARE:
      {
        runIfMiBandConnected(new Runnable()
        {
          // Read when the Runnable is built, so the path comes from this intent even if the action
          // waits for a later connection.
          String filePath = intent.getExtras().getString("arg_action_data");

          @Override
          public void run()
          {
            connectedMiBand.startFirmwareUpdate(filePath);
          }
        });
        break;
      }
      case EVENT_HEART_RATE_SCAN_START:
      {
        runIfMiBandConnected(new Runnable()
        {
          @Override
          public void run()
          {
            connectedMiBand.startHeartRateScan();
          }
        });
        // The flag is persisted even when no band is connected, so
        // checkIfHeartRateScanShouldContinue restarts the scan after the next setup.
        setHeartRateScanActive(true);
        measurementsManager.startedHeartRateMeasure();
        break;
      }
      case EVENT_HEART_RATE_SCAN_SINGLE:
      {
        runIfMiBandConnected(new Runnable()
        {
          @Override
          public void run()
          {
            connectedMiBand.scanSingleHeartRate();
          }
        });
        break;
      }
      case EVENT_HEART_RATE_SCAN_STOP:
      {
        runIfMiBandConnected(new Runnable()
        {
          @Override
          public void run()
          {
            connectedMiBand.stopHeartRateScan();
          }
        });
        // Clearing the flag also makes heartRateMeasured broadcast a stop request on the next
        // reading that still arrives.
        setHeartRateScanActive(false);
        measurementsManager.stoppedHeartRateMeasure();
        broadcastHeartRateScanActive();
        break;
      }
      case EVENT_HEART_RATE_SCAN_CONTINUE:
      {
        runIfMiBandConnected(new Runnable()
        {
          @Override
          public void run()
          {
            connectedMiBand.continueHeartRateScan();
          }
        });
        break;
      }
      case EVENT_VIBRATE:
      {
        byte[] vibrationTime = intent.getExtras().getByteArray("arg_action_data");
        sendVibration(vibrationTime);
        break;
      }
      case EVENT_SETUP_BAND:
      {
        runIfMiBandConnected(new Runnable()
        {
          @Override
          public void run()
          {
            // Runs setup again and then starts a continuous heart-rate scan whatever the persisted
            // flag says.
            connectedMiBand.doInitialSetup(new ActionCallback()
            {
              @Override
              public void onSuccess(Object result)
              {
                connectedMiBand.startHeartRateScan();
              }

              @Override
              public void onFail(int errorCode, String msg)
              {

              }
            });
          }
        });
        break;
      }
      case EVENT_REQUEST_FIRMWARE_UPDATE_STATUS:
      {
          broadcastFirmwareUpdateState();
          break;
      }
      case EVENT_DISCONNECT_GOOGLE_FIT:
      {
        break;
      }
      case EVENT_SET_ALARMS:
      {
        runIfMiBandConnected(new Runnable()
        {
          @Override
          public void run()
          {
            // Alarms are read when the action runs, so a delayed action sends the alarms stored at
            // that time.
            connectedMiBand.setAlarms(MiBandAlarmsManager.getAllAlarms());
          }
        });
        break;
      }
      case EVENT_GET_ACTIVITY:
      {
        runIfMiBandConnected(new Runnable()
        {
          @Override
          public void run()
          {
            connectedMiBand.syncActivity();
          }
        });
        break;
      }
      case EVENT_CHANGE_LANGUAGE:
      {
        byte[] language = intent.getExtras().getByteArray("arg_action_data");
        // This calls the band directly, and is skipped while no band object exists yet.
        if (connectedMiBand != null)
          connectedMiBand.changeLanguage(language);
        break;
      }
      default:
      {
        break;
      }
    }
  }

  private void runAfterConnectionCallback()
  {
    if(afterConnectionCallback != null)
    {
      try
      {
        handler.post(afterConnectionCallback);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      afterConnectionCallback = null;
    }
  }

  private void runIfMiBandConnected(Runnable afterConnectionCallback)
  {
    if(connectedMiBand != null && isConnected())
    {
      handler.post(afterConnectionCallback);
    }
    else
    {
      startScan();
      this.afterConnectionCallback = afterConnectionCallback;
    }
  }

  private void disconnectAndForget()
  {
    disconnect();
    forget();
  }

  private void forget()
  {
    preferences().put(KNOWN_DEVICE_NAME, null);
    preferences().put(KNOWN_DEVICE_MAC_ADDRESS, null);
    knownDeviceMacAddress = null;
    knownDeviceName = null;
  }

  public void disconnect()
  {
    if(connectedMiBand != null)
    {
      connectedMiBand.disconnect();
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      stopForeground(true);
    }
    broadcastConnectionState();
    broadcastConnectedDevice();
  }

  private void broadcastHeartRateScanActive()
  {
    sender.sendBroadcast(ServiceStatusType.STATUS_HEART_RATE_SCAN_ACTIVE, isHeartRateScanActive());
  }

  private void broadcastFirmwareUpdateState()
  {
    if (connectedMiBand != null)
    {
      sender.sendBroadcast(ServiceStatusType.STATUS_FIRMWARE_UPDATE, connectedMiBand.getFirmwareUpdateProgress());
    }
  }

  private void broadcastConnectionState()
  {
    try
    {
      if(isConnected())
      {
        sender.sendBroadcast(ServiceStatusType.STATUS_BLE_DEVICE_CONNECTED, new MiBandDevice(gattManager.getConnectedGatt().getDevice()));
      }
      else
      {
        sender.sendBroadcast(ServiceStatusType.STATUS_BLE_DEVICE_DISCONNECTED, null);
      }
    }
    catch(NullPointerException e)
    {
      sender.sendBroadcast(ServiceStatusType.STATUS_BLE_DEVICE_DISCONNECTED, null);
    }
  }

  private boolean isConnected()
  {
    BluetoothGatt gatt = gattManager.getConnectedGatt();
    if(gatt == null)
    {
      return false;
    }
    int connectionState = bluetoothManager != null ? bluetoothManager.getConnectionState(gatt.getDevice(), BluetoothProfile.GATT) : 0;
    return connectionState == BluetoothProfile.STATE_CONNECTED;
  }

  private void broadcastConnectedDevice()
  {
    try
    {
      knownDeviceMacAddress = preferences().getString(KNOWN_DEVICE_MAC_ADDRESS, null);
      knownDeviceName = preferences().getString(KNOWN_DEVICE_NAME, null);
      if(isConnected())
      {

        MiBandDevice device = new MiBandDevice(gattManager.getConnectedGatt().getDevice());
        device.setAddress(knownDeviceMacAddress);
        device.setDeviceName(knownDeviceName);
        sender.sendBroadcast(ServiceStatusType.STATUS_CONNECTED_DEVICE, device);
      }
      else
      {
        sender.sendBroadcast(ServiceStatusType.STATUS_CONNECTED_DEVICE);
      }
    }
    catch(NullPointerException e)
    {
      e.printStackTrace();
      sender.sendBroadcast(ServiceStatusType.STATUS_CONNECTED_DEVICE);
    }
  }

  private void startScan()
  {
    if(bluetoothAdapter != null && bluetoothAdapter.isEnabled())
    {
      if(!connecting && !isConnected())
      {
        if (PermissionHelper.isLocationAllowed(getBaseContext()) && !scanInProgress)
        {
          miBandDevices = new CopyOnWriteArrayList<>();
          scanInProgress = true;
          runScanProcedure();

          handler.postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              stopScanProcedure();
            }
          }, SCAN_LENGTH);
          loadConnectedDevices();
        }
      }
    }
  }

  private void stopScanProcedure()
  {
    scanInProgress = false;
    BluetoothHelper.runIfBluetoothAvailable(new Runnable()
    {
      @Override public void run()
      {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
          if (bluetoothAdapter != null)
          {
            leScanner = bluetoothAdapter.getBluetoothLeScanner();
            // The same callback object must be passed to stopScan as to startScan, which is why
            // getScanCallback caches it.
            leScanner.stopScan(getScanCallback());
          }
        }
        else
        {
          if (bluetoothAdapter != null)
            bluetoothAdapter.stopLeScan(scanCallback);
        }
      }
    });
    broadcastFoundDevices();
  }

  private void broadcastFoundDevices()
  {
    handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          List<MiBandDevice> mbDevices = new ArrayList<>();
          for (BluetoothDevice miBand : miBandDevices)
          {
            mbDevices.add(new MiBandDevice(miBand));
          }
          sender.sendBroadcast(ServiceStatusType.STATUS_FOUND_DEVICES, new MiBandScanResults(mbDevices));
        }catch(NullPointerException e)
        {
          e.printStackTrace();
        }
        catch (ConcurrentModificationException ce)
        {
          ce.printStackTrace();
        }
      }
    });
  }

  private void broadcastMiBandReady(MiBandDevice miBandDevice)
  {
    sender.sendBroadcast(ServiceStatusType.STATUS_DEVICE_READY, miBandDevice);
  }

  private void broadcastConnectionStarted()
  {
    sender.sendBroadcast(ServiceStatusType.STATUS_DEVICE_CONNECTING);
  }

  private void runScanProcedure()
  {
    BluetoothHelper.runIfBluetoothAvailable(new Runnable()
    {
      @Override
      public void run()
      {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
         {
          leScanner = bluetoothAdapter.getBluetoothLeScanner();
          ScanSettings.Builder builder = new ScanSettings.Builder();
          builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
          leScanner.startScan(null, builder.build(), getScanCallback());
        }
        else
        {
          bluetoothAdapter.startLeScan(scanCallback);
        }
      }
    });

  }

  private ScanCallback getScanCallback()
  {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
    {
      return null;
    }
    else if (leScanCallback == null)
    {
      leScanCallback = new ScanCallback()
      {
        @Override
        @SuppressLint("NewApi")
        public void onScanResult(final int callbackType, final ScanResult result)
        {
          checkIfMiBandDevice(result.getDevice());
        }
      };
    }
    return leScanCallback;
  }

  private PreferencesHelper preferences()
  {
    return APP.getInstance().getPreferences();
  }

  private void checkIfHeartRateScanShouldContinue()
  {
    if (isHeartRateScanActive())
    {
      runIfMiBandConnected(new Runnable()
      {
        @Override
        public void run()
        {
          connectedMiBand.startHeartRateScan();
        }
      });
    }
  }

  private void resetReconnectTimer()
  {
    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    alarmManager.cancel(getReconnectAlarmIntent());
    // The alarm first fires after getReconnectInterval() ms and then repeats at that interval.
    // RTC_WAKEUP wakes the device for it.
    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
        System.currentTimeMillis() + getReconnectInterval(),
        getReconnectInterval(),
        getReconnectAlarmIntent());
  }

  // Grows by one interval per failed attempt, capped
  private long getReconnectInterval()
  {
    // Example: with two attempts, 60000 + 2 × 60000 = 180000 ms; the cap is 10000 × 60000 =
    // 600000000 ms.
    return Math.min(RECONNECT_INTERVAL + RECONNECT_INTERVAL * reconnectAttempts, 10000 * RECONNECT_INTERVAL);
  }

  private void stopReconnectTimer()
  {
    reconnectAttempts = 0;
    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    alarmManager.cancel(getReconnectAlarmIntent());
  }

  private void startReconnectTimer()
  {
    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
        System.currentTimeMillis(),
        getReconnectInterval(),
        getReconnectAlarmIntent());
  }

  private PendingIntent getReconnectAlarmIntent()
  {
    Intent intent = new Intent(this, ServiceBroadcastReceiver.class);
    intent.setAction("SERVICE_REQUEST");
    intent.putExtra("arg_action_event", ServiceRequestType.EVENT_RECONNECT);
    return PendingIntent.getBroadcast(this, 0, intent, 0);
  }

  private void setHeartRateScanActive(boolean value)
  {
    preferences().put(HEART_RATE_SCAN_ACTIVE, value);
  }

  private boolean isHeartRateScanActive()
  {
    return preferences().getBoolean(HEART_RATE_SCAN_ACTIVE, false);
  }

  private void loadConnectedDevices()
  {
    for (BluetoothDevice connectedDevice : Utils.getConnectedDevices(this))
    {
      checkIfMiBandDevice(connectedDevice);
    }
  }

  private void checkIfMiBandDevice(BluetoothDevice device)
  {
    if (device != null)
    {
      if (Utils.isMiBand(device) && !miBandDevices.contains(device))
      {
        miBandDevices.add(device);
        devices.put(device.getAddress(), device);
        broadcastFoundDevices();
        if (isKnownDevice(device))
        {
          connectDevice(device);
        }
      }
    }
  }

  private boolean isKnownDevice(BluetoothDevice device)
  {
    return knownDeviceMacAddress != null && knownDeviceMacAddress.equals(device.getAddress());
  }

  private void connectDevice(final BluetoothDevice device)
  {
    stopScanProcedure();
    handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        if (device != null && !connecting)
        {
          if (gattManager != null)
          {
            gattManager.disconnect();
          }
          // The IO object is built first because GattManager takes it, and then it is given the
          // manager back.
          miBandBleIO = new MiBandBleIO(BleCommunicationService.this);
          gattManager = new GattManager(miBandBleIO);
          miBandBleIO.setGattManager(gattManager);
          connectedMiBand = new MiBandBridge(BleCommunicationService.this, miBandBleIO);
          // Saved before connecting, so the band stays known even if this attempt fails.
          saveKnownDevice(device);
          connecting = true;
          gattManager.connect(BleCommunicationService.this, device);
          // Give up waiting for the connection after the timeout and scan again
          handler.postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              connecting = false;
              startScan();
            }
          }, CONNECTION_TIMEOUT);
          broadcastConnectionStarted();
        }
      }
    });
  }

  private void saveKnownDevice(BluetoothDevice device)
  {
    preferences().put(KNOWN_DEVICE_NAME, device.getName());
    preferences().put(KNOWN_DEVICE_MAC_ADDRESS, device.getAddress());
    knownDeviceMacAddress = device.getAddress();
    knownDeviceName = device.getName();
  }

  @Subscribe
  public void firmwareUpdateStateChange(FirmwareUpdateStateChangeEvent event)
  {
    sender.sendBroadcast(ServiceStatusType.STATUS_FIRMWARE_UPDATE, event.state);
  }

  @Subscribe
  public void batteryLevel(BandBatteryLevel level){
    connectedMiBand.getMiBandDevice().setBatteryLevel(level.level);
    connectedMiBand.getMiBandDevice().setCharging(level.charging == 1);
    sender.sendBroadcast(ServiceStatusType.STATUS_BATTERY_LEVEL, new int[]{level.level,level.charging});
  }

  @Subscribe
  public void firmwareVersion(BandFirmwareVersion version){
    sender.sendBroadcast(ServiceStatusType.STATUS_FIRMWARE_VERSION, version.version);
  }

  @Subscribe
  public void onEvent(ActivitySyncFinished event)
  {
    sender.sendBroadcast(ServiceStatusType.STATUS_SYNC_FINISHED);
  }
}
