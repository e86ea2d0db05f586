package com.galvovex.fit.helpers;

import android.bluetooth.BluetoothAdapter;

public class BluetoothHelper {

    /**
     * Runs the action only on a device that has Bluetooth.
     */
    public static void runIfBluetoothAvailable(Runnable action) {
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            action.run();
        }
    }
}
