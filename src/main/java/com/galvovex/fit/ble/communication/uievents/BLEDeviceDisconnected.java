/*
 * Device event that EventFactory creates for STATUS_BLE_DEVICE_DISCONNECTED, holding the device
 * from the data extra.
 */
package com.galvovex.fit.ble.communication.uievents;

import com.galvovex.fit.ble.MiBandDevice;

public class BLEDeviceDisconnected extends DeviceEvent {
    public BLEDeviceDisconnected(MiBandDevice device) {
        super(device);
    }
}
