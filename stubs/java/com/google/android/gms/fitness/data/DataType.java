// Stand-in for Google Fit DataType (not served): only the members this app calls.
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.List;

public final class DataType {

    /**
     * Activity field is a lone instance; Google Fit exposes it as Field.FIELD_ACTIVITY.
     */
    public static final DataType TYPE_ACTIVITY_SEGMENT = new DataType("com.google.activity.segment", new Field("activity"));
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", Field.FIELD_STEPS);

    private final String name;
    private final List<Field> fields;

    private DataType(String name, Field... fields) {
        this.name = name;
        this.fields = Arrays.asList(fields);
    }

    public List<Field> getFields() {
        return fields;
    }
}
