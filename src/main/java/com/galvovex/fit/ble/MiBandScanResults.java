package com.galvovex.fit.ble;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable holder for a list of MiBandDevice entries; the list is stored and returned as
 * given, not copied.
 */
public class MiBandScanResults implements Serializable
{
    private final List<MiBandDevice> miBandDevices;

    public MiBandScanResults(List<MiBandDevice> miBandDevices)
    {
        this.miBandDevices = miBandDevices;
    }

    public List<MiBandDevice> getMiBandDevices()
    {
        return miBandDevices;
    }
}
