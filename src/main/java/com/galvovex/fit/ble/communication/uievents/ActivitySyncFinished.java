/*
 * Data-less marker event that EventFactory creates for STATUS_SYNC_FINISHED.
 */
package com.galvovex.fit.ble.communication.uievents;

public class ActivitySyncFinished extends Event {
}
