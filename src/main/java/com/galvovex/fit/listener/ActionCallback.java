/*
 * Callback pair for an operation's outcome: either a result object, or an error code with a
 * message.
 */
package com.galvovex.fit.listener;

public interface ActionCallback {
    void onSuccess(Object data);

    void onFail(int errorCode, String msg);
}
