/*
 * Common base of the UI events; EventFactory returns a bare instance for statuses it does not map.
 */
package com.galvovex.fit.ble.communication.uievents;

public class Event {
}
