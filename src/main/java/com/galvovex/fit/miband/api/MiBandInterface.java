package com.galvovex.fit.miband.api;

import com.galvovex.fit.ble.MiBandDevice;
import com.galvovex.fit.database.MiBandAlarm;
import com.galvovex.fit.listener.ActionCallback;

import java.util.List;

/**
 * What the BLE service asks of a connected band, whatever its model.
 */
public interface MiBandInterface {
    MiBandBleIO getIO();

    // -2 means no firmware update is running
    int getFirmwareUpdateProgress();

    void startHeartRateScan();

    void continueHeartRateScan();

    void stopHeartRateScan();

    void scanSingleHeartRate();

    void startVibration(byte[] data);

    void changeLanguage(byte[] bytes);

    void disconnect();

    MiBandDevice getMiBandDevice();

    void setAlarms(List<MiBandAlarm> alarms);

    void startFirmwareUpdate(String firmwarePath);

    void doInitialSetup(ActionCallback callback);

    void syncActivity();

    String getVersion();
}
