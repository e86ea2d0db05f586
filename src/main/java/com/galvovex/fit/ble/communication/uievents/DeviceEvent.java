/*
 * Base for events tied to one device; the device is null when the intent had no data extra.
 */
package com.galvovex.fit.ble.communication.uievents;

import com.galvovex.fit.ble.MiBandDevice;

public class DeviceEvent extends Event {
    MiBandDevice device;

    public DeviceEvent(MiBandDevice device) {
        this.device = device;
    }

    public MiBandDevice getDevice() {
        return device;
    }
}
