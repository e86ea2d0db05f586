/*
 * Carries the scan results' device list to subscribers; EventFactory creates it for
 * STATUS_FOUND_DEVICES only when scan results are present.
 */
package com.galvovex.fit.ble.communication.uievents;

import com.galvovex.fit.ble.MiBandDevice;

import java.util.List;

public class BleDevicesFound extends Event {
    private final List<MiBandDevice> devices;

    public BleDevicesFound(List<MiBandDevice> devices) {
        this.devices = devices;
    }

    public List<MiBandDevice> getDevices() {
        return devices;
    }
}
