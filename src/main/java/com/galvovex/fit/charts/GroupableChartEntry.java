/*
 * A labelled integer value with a timestamp used for grouping.
 */
package com.galvovex.fit.charts;

public interface GroupableChartEntry {

    long getGroupingTimestamp();

    String getLabel();

    int getValue();
}
