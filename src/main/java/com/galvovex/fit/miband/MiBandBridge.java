/*
 * Acts as the MiBandInterface before the band's model is known. On first need it reads the
 * connected GATT device's name and builds MiBand2, MiBand4 or MiBand, then keeps that instance for
 * all later calls. Every forwarding method goes through band(), so its first use expects io to
 * already have a connected GATT. getIO, getFirmwareUpdateProgress and disconnect never pick a
 * model themselves.
 */
package com.galvovex.fit.miband;

import android.content.Context;

import com.galvovex.fit.ble.MiBandDevice;
import com.galvovex.fit.database.MiBandAlarm;
import com.galvovex.fit.listener.ActionCallback;
import com.galvovex.fit.miband.api.MiBand;
import com.galvovex.fit.miband.api.MiBand2;
import com.galvovex.fit.miband.api.MiBand4;
import com.galvovex.fit.miband.api.MiBandBleIO;
import com.galvovex.fit.miband.api.MiBandInterface;

import java.util.List;

/**
 * Built before the connection is made; the band's model is picked by the connected device's name
 * the first time it is needed, and every call is handed on to it.
 */
public class MiBandBridge implements MiBandInterface {
    private final Context context;
    private final MiBandBleIO io;
    private MiBandInterface miBand;

    public MiBandBridge(Context context, MiBandBleIO io) {
        this.context = context;
        this.io = io;
    }

    /**
     * synchronized so two first calls at once build only one instance. The name is lowercased and
     * matched by prefix, so "MI Band 2" becomes "mi band 2" and picks MiBand2. A null name becomes
     * "" and falls through to MiBand.
     */
    private synchronized MiBandInterface band() {
        if (miBand == null) {
            String name = io.getGattManager().getConnectedGatt().getDevice().getName();
            name = name == null ? "" : name.toLowerCase();
            if (name.startsWith("mi band 2") || name.startsWith("mi band hrx")) {
                miBand = new MiBand2(context, io);
            } else if (name.startsWith("mi smart band 4")) {
                miBand = new MiBand4(context, io);
            } else {
                miBand = new MiBand(context, io);
            }
        }
        return miBand;
    }

    @Override
    public MiBandBleIO getIO() {
        return io;
    }

    @Override
    public int getFirmwareUpdateProgress() {
        // Reports -2 when no model has been picked yet, instead of forcing band() to pick one.
        return miBand == null ? -2 : miBand.getFirmwareUpdateProgress();
    }

    @Override
    public void startHeartRateScan() {
        // Like every forwarder below it, this picks the model on first use.
        band().startHeartRateScan();
    }

    @Override
    public void continueHeartRateScan() {
        band().continueHeartRateScan();
    }

    @Override
    public void stopHeartRateScan() {
        band().stopHeartRateScan();
    }

    @Override
    public void scanSingleHeartRate() {
        band().scanSingleHeartRate();
    }

    @Override
    public void startVibration(byte[] data) {
        band().startVibration(data);
    }

    @Override
    public void changeLanguage(byte[] bytes) {
        band().changeLanguage(bytes);
    }

    /**
     * Before a model was picked there is only the link to close.
     */
    @Override
    public void disconnect() {
        if (miBand == null) {
            io.disconnect();
        } else {
            miBand.disconnect();
        }
    }

    @Override
    public MiBandDevice getMiBandDevice() {
        return band().getMiBandDevice();
    }

    @Override
    public void setAlarms(List<MiBandAlarm> alarms) {
        band().setAlarms(alarms);
    }

    @Override
    public void startFirmwareUpdate(String firmwarePath) {
        band().startFirmwareUpdate(firmwarePath);
    }

    @Override
    public void doInitialSetup(ActionCallback callback) {
        band().doInitialSetup(callback);
    }

    @Override
    public void syncActivity() {
        band().syncActivity();
    }

    @Override
    public String getVersion() {
        return band().getVersion();
    }
}
