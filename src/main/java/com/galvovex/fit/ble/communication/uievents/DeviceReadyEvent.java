package com.galvovex.fit.ble.communication.uievents;

import com.galvovex.fit.ble.MiBandDevice;

/**
 * This gets called when a device is fully initialized. This is the only event to notifies the ui
 * that the band is ready to be used and can be used instantly.
 */
public class DeviceReadyEvent extends DeviceEvent {
    /**
     * Built from STATUS_DEVICE_READY; device is the payload, possibly null.
     */
    public DeviceReadyEvent(MiBandDevice device) {
        super(device);
    }
}
