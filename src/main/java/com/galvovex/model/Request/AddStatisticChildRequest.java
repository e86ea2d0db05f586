/*
 * One statistic entry for a profile: parent and chart-info ids, the name_en and name_id names, a
 * unit, time, classification, notes and value. Every field except profile_id is a string. The
 * class is Serializable, so it can be carried whole inside a Bundle or an Intent.
 * AddStatisticRequest extends it with a chart id and a list of child entries of this same type.
 */
package com.galvovex.model.Request;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape. Adding or renaming a
 * field changes that id, and older serialized copies then fail to deserialize.
 */
public class AddStatisticChildRequest implements Serializable {
    private int profile_id;
    private String parent_id;
    private String chart_info_id;
    private String name_en;
    private String name_id;
    private String value_unit;
    private String time;
    private String classification;
    private String notes;
    /**
     * The value is held as text, so any reader that needs a number must parse it.
     */
    private String value;

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getChart_info_id() {
        return chart_info_id;
    }

    public void setChart_info_id(String chart_info_id) {
        this.chart_info_id = chart_info_id;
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

    public String getValue_unit() {
        return value_unit;
    }

    public void setValue_unit(String value_unit) {
        this.value_unit = value_unit;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getClassification() {
        return classification;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
