// Stand-in for Google Fit DataPoint (not served): only the members this app calls.
package com.google.android.gms.fitness.data;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataType dataType;
    private final long startNanos;
    private final long endNanos;
    private final Map<Field, Value> values;

    DataPoint(DataType dataType, long startNanos, long endNanos, Map<Field, Value> values) {
        this.dataType = dataType;
        this.startNanos = startNanos;
        this.endNanos = endNanos;
        this.values = values;
    }

    public DataType getDataType() {
        return dataType;
    }

    /**
     * Unknown fields give null here; Google Fit throws for fields outside the data type.
     */
    public Value getValue(Field field) {
        return values.get(field);
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endNanos, TimeUnit.NANOSECONDS);
    }
}
