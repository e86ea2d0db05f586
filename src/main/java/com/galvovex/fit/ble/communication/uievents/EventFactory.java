/*
 * Maps a ServiceStatusType to a UI event, reading the payload from the arg_action_data extra with
 * the getter that fits that status. It falls back to a bare Event when no case returns.
 * UiBroadcastReceiver posts the result to EventBus.
 */
package com.galvovex.fit.ble.communication.uievents;

import android.content.Intent;

import com.galvovex.fit.ble.MiBandDevice;
import com.galvovex.fit.ble.MiBandScanResults;
import com.galvovex.fit.ble.communication.ServiceStatusType;
import com.galvovex.fit.miband.events.FirmwareUpdateStateChangeEvent;
import com.galvovex.fit.miband.events.HeartRateMeasuredEvent;
import com.galvovex.fit.miband.events.StepsMeasuredEvent;

public class EventFactory {
    /**
     * event must be non-null, since a switch on a null enum throws NullPointerException.
     */
    public static Event getEvent(ServiceStatusType event, Intent intent){
        switch (event){
            case STATUS_FOUND_DEVICES:
                MiBandScanResults results = (MiBandScanResults) intent.getSerializableExtra("arg_action_data");
                // Without results the break falls through to the bare Event below, so
                // BleDevicesFound subscribers get nothing.
                if(results != null)
                    return new BleDevicesFound(results.getMiBandDevices());
                break;
            case STATUS_CONNECTED_DEVICE:
                return new BLEDeviceConnected(device(intent));
            case STATUS_BLE_DEVICE_CONNECTED:
                return new BLEDeviceConnected(device(intent));
            case STATUS_BLE_DEVICE_DISCONNECTED:
                return new BLEDeviceDisconnected(device(intent));

            case STATUS_DEVICE_READY:
                return new DeviceReadyEvent(device(intent));

            case STATUS_HEART_RATE:
                return new HeartRateMeasuredEvent(getInt(intent));
            case STATUS_STEPS:
                return new StepsMeasuredEvent(getInt(intent));
            case STATUS_DEVICE_CONNECTING:
                return new ConnectionStartedEvent();
            case STATUS_FIRMWARE_UPDATE:
                return new FirmwareUpdateStateChangeEvent(getInt(intent));
            case STATUS_BATTERY_LEVEL:
                return new BatteryLevelResponse(getIntArray(intent));
            case STATUS_FIRMWARE_VERSION:
                return new FirmwareVersionResponse(getString(intent));
            case STATUS_HEART_RATE_SCAN_ACTIVE:
                return new HeartRateScanActiveEvent(getBoolean(intent));
            case STATUS_SYNC_FINISHED:
                return new ActivitySyncFinished();
        }

        // Reached for statuses without a case here, and for found-devices intents lacking results.
        return new Event();
    }

    /**
     * Missing data reads as false.
     */
    private static boolean getBoolean(Intent intent) {
        return intent.getBooleanExtra("arg_action_data", false);
    }

    /**
     * Missing or non-int data reads as 0; for example, a STATUS_STEPS intent with no data yields a
     * steps event of 0.
     */
    private static int getInt(Intent intent){
        return intent.getIntExtra("arg_action_data", 0);
    }

    /**
     * Returns null when the extra is absent or not an int array.
     */
    private static int[] getIntArray(Intent intent){
        return intent.getIntArrayExtra("arg_action_data");
    }
    private static String getString(Intent intent){
        return intent.getStringExtra("arg_action_data");
    }

    /**
     * Casts the serializable data extra; null stays null, and another type throws
     * ClassCastException.
     */
    private static MiBandDevice device(Intent intent){
        return (MiBandDevice) intent.getSerializableExtra("arg_action_data");
    }

}
