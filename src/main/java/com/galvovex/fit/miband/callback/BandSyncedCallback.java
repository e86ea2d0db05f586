/*
 * Callback with one method that receives the BluetoothDevice passed to bandSynced.
 */
package com.galvovex.fit.miband.callback;

import android.bluetooth.BluetoothDevice;

public interface BandSyncedCallback {
    void bandSynced(BluetoothDevice bluetoothDevice);
}
