/*
 * TimerTask that, each time a Timer runs it, calls reconnect on the BleCommunicationService it was
 * built with.
 */
package com.galvovex.fit.miband.timer;

import com.galvovex.fit.ble.BleCommunicationService;

import java.util.TimerTask;

public class ReconnectTimerTask extends TimerTask {
    BleCommunicationService service;

    public ReconnectTimerTask(BleCommunicationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.reconnect();
    }
}
