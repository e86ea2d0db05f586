/*
 * Holds the version string passed to its only constructor in a public, mutable field.
 */
package com.galvovex.fit.miband.events;

/**
 * ファームウェアのバージョン取得用Event
 */
public class BandFirmwareVersion {
    public String version = "";

    public BandFirmwareVersion(String version){
        this.version = version;
    }
}
