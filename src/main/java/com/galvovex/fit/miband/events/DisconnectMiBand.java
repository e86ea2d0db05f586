/*
 * Empty marker class: only its type carries meaning, and it holds no data.
 */
package com.galvovex.fit.miband.events;

public class DisconnectMiBand {
    //通信切断Event
}
