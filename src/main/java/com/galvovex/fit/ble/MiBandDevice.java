/*
 * Serializable record of one Bluetooth device: address and name are copied from a BluetoothDevice
 * at construction, while charging state, battery level and firmware version start at defaults and
 * are filled in through setters.
 */
package com.galvovex.fit.ble;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

public class MiBandDevice implements Serializable
{
    private String address;
    private String deviceName;
    private boolean charging = false;
    private int batteryLevel;
    private String firmwareVersion;

    /**
     * Takes a snapshot, so later changes to the BluetoothDevice are not reflected here; its
     * getName may return null.
     */
    public MiBandDevice(BluetoothDevice bluetoothDeviceSen) {
        this.address = bluetoothDeviceSen.getAddress();
        this.deviceName = bluetoothDeviceSen.getName();
    }

    public void setCharging(boolean isCharging){
        this.charging = isCharging;
    }

    public boolean isCharging()
    {
        return charging;
    }

    public int getBatteryLevel()
    {
        return batteryLevel;
    }

    public String getFirmwareVersion()
    {
        return firmwareVersion;
    }

    public void setBatteryLevel(int batteryLevel)
    {
        this.batteryLevel = batteryLevel;
    }

    public void setFirmwareVersion(String firmwareVersion)
    {
        this.firmwareVersion = firmwareVersion;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }

    public String getName()
    {
        return deviceName;
    }

    public String getAddress()
    {
        return address;
    }
    /**
     * Two devices are equal when their addresses match after trimming and lower-casing, so "AA:BB"
     * and " aa:bb" compare equal; a null argument returns false.
     */
    @Override
    public boolean equals(Object o) {
        MiBandDevice toCompare = (MiBandDevice) o;
        return toCompare != null && toCompare.address.trim().toLowerCase().equals(this.address.trim().toLowerCase());
    }

}
