/*
 * Three vibration patterns that differ in LED use and in repeat count.
 */
package com.galvovex.fit.datastructure;

public enum VibrationMode {
  VIBRATION_WITH_LED, VIBRATION_10_TIMES_WITH_LED, VIBRATION_WITHOUT_LED
}
