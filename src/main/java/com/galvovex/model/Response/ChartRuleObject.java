/*
 * Plain holder for one rule row: an age range, a numeric min and max, a string value and a display
 * text, all set and read through accessors with no checks.
 */
package com.galvovex.model.Response;

public class ChartRuleObject {
    /**
     * All four bounds are primitive doubles that read 0.0 when never set; nothing here checks that
     * a min is at most its max.
     */
    double age_min;
    double age_max;
    double min;
    double max;
    String value_string;
    String display;

    public double getAge_min() {
        return age_min;
    }

    public void setAge_min(double age_min) {
        this.age_min = age_min;
    }

    public double getAge_max() {
        return age_max;
    }

    public void setAge_max(double age_max) {
        this.age_max = age_max;
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public String getValue_string() {
        return value_string;
    }

    public void setValue_string(String value_string) {
        this.value_string = value_string;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }
}
