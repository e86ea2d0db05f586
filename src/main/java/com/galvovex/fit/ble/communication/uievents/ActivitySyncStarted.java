/*
 * Data-less marker event; its type alone carries the meaning to subscribers.
 */
package com.galvovex.fit.ble.communication.uievents;

public class ActivitySyncStarted extends Event{

}
