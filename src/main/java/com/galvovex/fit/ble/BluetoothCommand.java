/*
 * One operation run against a BluetoothGatt, reporting success through its boolean result.
 */
package com.galvovex.fit.ble;

import android.bluetooth.BluetoothGatt;

public interface BluetoothCommand
{
    public boolean execute(BluetoothGatt gatt);
}
