/*
 * Holds one queued entry: a service UUID, a characteristic UUID, a byte array and an
 * ActionCallback, all set once by the constructor and read back through getters.
 */
package com.galvovex.fit.miband.api.queue;

import com.galvovex.fit.listener.ActionCallback;

import java.util.UUID;

public class QueuedItem {
    private UUID serviceUUID;
    private UUID characteristicUUID;
    private byte[] value;
    private ActionCallback callback;

    public QueuedItem(UUID serviceUUID, UUID characteristicUUID, byte[] value, ActionCallback callback) {
        this.serviceUUID = serviceUUID;
        this.characteristicUUID = characteristicUUID;
        this.value = value;
        this.callback = callback;
    }

    public UUID getServiceUUID() {
        return serviceUUID;
    }
    public UUID getCharacteristicUUID() {
        return characteristicUUID;
    }
    /**
     * Returns the same array the constructor received, so later changes to it by any holder show
     * through.
     */
    public byte[] getValue() {
        return value;
    }
    public ActionCallback getCallback() {
        return callback;
    }
}
