/*
 * Receives Bluetooth GATT events: connection established, failures given by code or by service and
 * characteristic UUID, characteristic results, RSSI readings and disconnection.
 */
package com.galvovex.fit.listener;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

public interface BluetoothListener {
    void onConnectionEstablished();

    void onFail(int errorCode, String msg);

    void onFail(UUID service, UUID character, String msg);

    void onResult(BluetoothGattCharacteristic characteristic);

    void onResultRssi(int rssi);

    void onDisconnected();
}
