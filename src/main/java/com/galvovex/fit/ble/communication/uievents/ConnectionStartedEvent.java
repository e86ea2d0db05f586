package com.galvovex.fit.ble.communication.uievents;

/**
 * Connection to the band started. This event will trigger in between the request sent to the system
 * and the actual connection being established. It is a hint to the ui that something is going on.
 */
public class ConnectionStartedEvent extends Event {
}
