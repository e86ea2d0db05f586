/*
 * Callbacks through which the firmware updaters report start, percentage progress, completion and
 * failure.
 */
package com.galvovex.fit.miband.api.frameware;

public interface FirmwareUpdateStatusCallback {
    void onFirmwareUpdateStart();
    void onProgressChange(int progressPercentTotal);
    void onFirmwareUpdateEnd();
    void onFirmwareUpdateFail();
}
