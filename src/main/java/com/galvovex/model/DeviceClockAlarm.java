/*
 * Mutable alarm settings held in public fields; all default to zero or false.
 */
package com.galvovex.model;

public class DeviceClockAlarm {

    public int week=0;
    public int hour=0;
    public int minute=0;
    public boolean isOpen=false;

}
