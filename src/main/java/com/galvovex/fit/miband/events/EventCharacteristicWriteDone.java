/*
 * Event subclass that wraps one BluetoothGattCharacteristic, given at construction and returned
 * unchanged by getCharacteristic.
 */
package com.galvovex.fit.miband.events;

import android.bluetooth.BluetoothGattCharacteristic;

import com.galvovex.fit.ble.communication.uievents.Event;

public class EventCharacteristicWriteDone extends Event {
    /**
     * Package-private, so classes in this package can also read or replace it directly.
     */
    BluetoothGattCharacteristic characteristic;

    public EventCharacteristicWriteDone(BluetoothGattCharacteristic characteristic){
        this.characteristic = characteristic;
    }

    public BluetoothGattCharacteristic getCharacteristic(){
        return characteristic;
    }

}
