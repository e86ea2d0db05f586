/*
 * Serializable holder grouping a chart info id, a time and two name strings with a list of
 * AddStatisticRequest children; each field has a plain getter and setter with no checks.
 */
package com.galvovex.model;

import com.galvovex.model.Request.AddStatisticRequest;

import java.io.Serializable;
import java.util.List;

public class AddStatistikParentRequest implements Serializable {

    /**
     * Ids and time are kept as strings, so no format or range is enforced here.
     */
    private String chart_info_id;
    private String time;
    private String name_en;
    private String name_id;
    /**
     * Null until setChildValues is called; the getter returns this same list, so changes made to
     * it are seen by this object.
     */
    private List<AddStatisticRequest> childValues;

    public String getChart_info_id() {
        return chart_info_id;
    }

    public void setChart_info_id(String chart_info_id) {
        this.chart_info_id = chart_info_id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public String getName_id() {
        return name_id;
    }

    public void setName_id(String name_id) {
        this.name_id = name_id;
    }

    public List<AddStatisticRequest> getChildValues() {
        return childValues;
    }

    public void setChildValues(List<AddStatisticRequest> childValues) {
        this.childValues = childValues;
    }
}
