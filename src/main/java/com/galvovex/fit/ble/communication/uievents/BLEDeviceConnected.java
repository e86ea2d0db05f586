/*
 * Device event that EventFactory creates for both STATUS_CONNECTED_DEVICE and
 * STATUS_BLE_DEVICE_CONNECTED.
 */
package com.galvovex.fit.ble.communication.uievents;

import com.galvovex.fit.ble.MiBandDevice;

public class BLEDeviceConnected extends DeviceEvent {
    public BLEDeviceConnected(MiBandDevice device) {
        super(device);
    }
}
