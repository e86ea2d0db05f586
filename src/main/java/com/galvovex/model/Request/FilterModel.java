/*
 * Wraps a practice-location request under one field named filter, which is null until set.
 */
package com.galvovex.model.Request;

public class FilterModel {
    private PracticeLocationRequest filter;

    public PracticeLocationRequest getFilter() {
        return filter;
    }

    public void setFilter(PracticeLocationRequest filter) {
        this.filter = filter;
    }
}
