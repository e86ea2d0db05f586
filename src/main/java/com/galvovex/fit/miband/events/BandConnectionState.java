package com.galvovex.fit.miband.events;

import android.bluetooth.BluetoothAdapter;

/**
 * discription : band connection state event.
 */
public class BandConnectionState {
    /**
     * Holds a BluetoothAdapter STATE_* value and starts as STATE_DISCONNECTED.
     */
    public int connectionState = BluetoothAdapter.STATE_DISCONNECTED;
}
