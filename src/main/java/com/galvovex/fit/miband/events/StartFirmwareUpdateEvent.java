/*
 * Event carrying a file path string, read through getFilePath; the path is private and stored
 * exactly as passed, null included.
 */
package com.galvovex.fit.miband.events;

/**
 * discription : start firmware update event
 * ファームウェアアップデート
 */
public class StartFirmwareUpdateEvent {
    private String filePath = null;
    public StartFirmwareUpdateEvent(String filePath){
        this.filePath = filePath;
    }

    public String getFilePath(){
        return filePath;
    }
}
