/*
 * Receives the GATT callbacks that GattManager forwards. Read, write and descriptor callbacks
 * arrive after the next queued command has been allowed to start. A disconnect state change
 * arrives after the gatt has been closed.
 */
package com.galvovex.fit.ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public interface GattManagerListener {

    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
    void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    void onServicesDiscovered(BluetoothGatt gatt, int status);
    void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);
    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);
    /**
     * Called for every state change, including the first one that fills in GattManager's gatt.
     */
    void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);
}
