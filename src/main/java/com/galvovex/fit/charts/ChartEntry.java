/*
 * A labelled integer value for one chart point.
 */
package com.galvovex.fit.charts;

public interface ChartEntry {

    String getLabel();

    int getValue();
}
