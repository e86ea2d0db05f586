/*
 * Abstract BroadcastReceiver base that keeps the UICommunicationService given to its constructor
 * in a protected field, so subclasses can reach it when handling broadcasts.
 */
package com.galvovex.fit.miband.receiver;

import android.content.BroadcastReceiver;

import com.galvovex.fit.miband.UICommunicationService;

public abstract class MiBandServiceBroadcastReceiver extends BroadcastReceiver {

    protected UICommunicationService uiCommunicationService;

    public MiBandServiceBroadcastReceiver(UICommunicationService uiCommunicationService) {
        this.uiCommunicationService = uiCommunicationService;
    }
}
