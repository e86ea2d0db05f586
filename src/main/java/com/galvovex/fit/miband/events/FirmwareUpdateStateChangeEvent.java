/*
 * Event carrying one int state, which the constructor always sets and which stays publicly
 * writable.
 */
package com.galvovex.fit.miband.events;

import com.galvovex.fit.ble.communication.uievents.Event;

/**
 * ファームウェアアップデートの状態変更Event
 */
public class FirmwareUpdateStateChangeEvent extends Event {
    /**
     * The named states are negative or above 100, which leaves 0 to 100 for other state values.
     */
    public static final int IN_PROGRESS = -1;
    public static final int NO = -2;
    public static final int DONE = 101;
    public static final int FAIL = 102;

    public int state = 0;
    public FirmwareUpdateStateChangeEvent(int status){
        this.state = status;
    }
}
