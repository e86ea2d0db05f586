/*
 * Four LED colours; code may depend on their declaration order.
 */
package com.galvovex.fit.datastructure;

public enum LedColor {
    RED, BLUE, ORANGE, GREEN
}
