package com.galvovex.fit.miband.events;

/**
 * discription : miband not connected.
 *  未連結event
 */
public class MiBandNotConnected {
}
