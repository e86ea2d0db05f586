/*
 * Routes the app's BLE reads, writes and notifications through a GattManager and hands the GATT
 * callbacks back to the right caller by characteristic UUID. Service discovery fills the
 * UUID-to-characteristic map that every other call looks up, so reads, writes and notify
 * registration need a completed discovery. Each read or write stores one pending callback per
 * UUID, and the matching completion callback invokes it and removes it. Connection changes go back
 * to BleCommunicationService, which reconnects on any state other than connected.
 */
package com.galvovex.fit.miband.api;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.galvovex.fit.ble.BleCommunicationService;
import com.galvovex.fit.ble.gatt.GattManager;
import com.galvovex.fit.ble.gatt.GattManagerListener;
import com.galvovex.fit.listener.ActionCallback;
import com.galvovex.fit.listener.NotifyListener;

import java.util.HashMap;
import java.util.UUID;

public class MiBandBleIO implements GattManagerListener {

    /**
     * Filled on service discovery and cleared on discovery or disconnect.
     */
    private HashMap<UUID, BluetoothGattCharacteristic> characteristicsMap;
    /**
     * Holds at most one pending callback per UUID, so a second request on the same UUID before
     * completion replaces the first callback.
     */
    private HashMap<UUID, ActionCallback> callbacksMap;
    private BleCommunicationService service;
    /**
     * Notification listeners by UUID; these persist across disconnect, and registering again
     * replaces the old one.
     */
    private HashMap<UUID, NotifyListener> notifyListeners = new HashMap<>();
    private GattManager gattManager;

    public MiBandBleIO(BleCommunicationService service) {
        this.service = service;
        this.callbacksMap = new HashMap<>();
        this.characteristicsMap = new HashMap<>();
    }

    public void setGattManager(GattManager gattManager) {
        this.gattManager = gattManager;
    }

    public GattManager getGattManager() {
        return this.gattManager;
    }

    /**
     * Reads the characteristic back only after the write succeeds; a failed write goes straight to
     * the caller's onFail.
     */
    public void writeAndRead(final UUID uuid, final byte[] value, final ActionCallback callback) {
        writeCharacteristic(uuid, value, new ActionCallback() {
            @Override
            public void onSuccess(Object data) {
                readCharacteristic(uuid, callback);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                callback.onFail(errorCode, msg);
            }
        });
    }

    /**
     * Silently does nothing until a GattManager has been set.
     */
    public void readCharacteristic(UUID uuid, ActionCallback callback) {
        if (gattManager != null) {
            callbacksMap.put(uuid, callback);
            gattManager.readCharacteristic(characteristicsMap.get(uuid));
        }
    }

    public void writeCharacteristic(UUID uuid, byte[] value, ActionCallback callback) {
        if (gattManager != null) {
            callbacksMap.put(uuid, callback);
            gattManager.writeCharacteristic(characteristicsMap.get(uuid), value);
        }
    }

    /**
     * Registers the listener only if there is a connected GATT and the characteristic was
     * discovered; otherwise the call has no effect.
     */
    public void setNotifyListener(UUID uuid, NotifyListener listener) {
        if (gattManager != null) {
            if (gattManager.getConnectedGatt() != null) {
                BluetoothGattCharacteristic characteristic = characteristicsMap.get(uuid);
                if (characteristic != null) {
                    gattManager.enableCharacteristicNotification(characteristic);
                    notifyListeners.put(uuid, listener);
                }
            }
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Connecting starts service discovery, and any other state asks the service to reconnect.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            service.reconnect();
        } else {
            service.reconnect();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Rebuilding from scratch drops characteristics from an earlier connection; if two
        // services share a UUID, the later one wins.
        characteristicsMap.clear();
        for (BluetoothGattService service : gatt.getServices()) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                characteristicsMap.put(characteristic.getUuid(), characteristic);
            }
        }
        service.characteristicsDiscovered();
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        UUID uuid = characteristic.getUuid();
        if (callbacksMap.containsKey(uuid)) {
            ActionCallback callback = callbacksMap.get(uuid);
            // A null callback stored by a write or read leaves its entry in the map, because
            // removal happens only inside this check.
            if (callback != null) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onSuccess(characteristic);
                } else {
                    callback.onFail(status, "gatt status " + status);
                }
                callbacksMap.remove(uuid);
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (notifyListeners.containsKey(characteristic.getUuid())) {
            // Passes the characteristic's current value to the listener registered for its UUID.
            notifyListeners.get(characteristic.getUuid()).onNotify(characteristic.getValue());
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        UUID uuid = characteristic.getUuid();
        if (callbacksMap.containsKey(uuid)) {
            ActionCallback callback = callbacksMap.get(uuid);
            if (callback != null) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onSuccess(characteristic);
                } else {
                    callback.onFail(status, "gatt status " + status);
                }
                callbacksMap.remove(uuid);
            }
        }
    }

    /**
     * Clears pending callbacks and discovered characteristics but keeps notification listeners; it
     * needs a GattManager to have been set.
     */
    public void disconnect() {
        this.callbacksMap.clear();
        this.characteristicsMap.clear();
        this.gattManager.disconnect();
    }

    public BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        return characteristicsMap.get(uuid);
    }

}
