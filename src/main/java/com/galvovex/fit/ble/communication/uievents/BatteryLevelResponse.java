/*
 * Battery event built from an int array whose index 0 is the level and index 1 the charging value.
 */
package com.galvovex.fit.ble.communication.uievents;

public class BatteryLevelResponse extends Event {
    public int charging = 0;
    public int level = 0;

    /**
     * payload must be non-null and hold at least two values.
     */
    public BatteryLevelResponse(int[] payload ){
        level = payload[0];
        charging = payload[1];
    }
}
