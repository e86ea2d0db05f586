/*
 * Firmware version event; version is null if the intent carried no string extra.
 */
package com.galvovex.fit.ble.communication.uievents;

public class FirmwareVersionResponse extends Event {
    public String version = "";

    public FirmwareVersionResponse(String version){
        this.version = version;
    }
}
