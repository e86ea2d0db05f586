/*
 * Single-method callback that is handed a raw byte array of notification data.
 */
package com.galvovex.fit.listener;

public interface NotifyListener {
    void onNotify(byte[] data);
}
