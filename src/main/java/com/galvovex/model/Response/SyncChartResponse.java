/*
 * Serializable chart reading for a profile: the chart item id, an optional medical record id, two
 * name strings, value, unit and normal value text, normal and string flags, notes, classification,
 * category, a parent link, a hidden flag and a time. Only isNew can be changed after creation.
 */
package com.galvovex.model.Response;

import java.io.Serializable;

public class SyncChartResponse implements Serializable {
    private int id;
    private int profile_id;
    private String resource_status;
    /**
     * A String, whereas the chart item's own id is an int, so linking the two needs a conversion.
     */
    private String chart_info_id;
    /**
     * Integer, so absence reads as null, not 0.
     */
    private Integer medical_record_id;
    private String name_en;
    private String name_id;
    /**
     * Kept as text whatever it holds, so callers parse it where they need a number.
     */
    private String value;
    private String value_unit;
    private String normal_value;
    private boolean is_normal;
    private boolean is_string;
    private String notes;
    private String classification;
    private String category_name;
    private String parent_id;
    private boolean hidden;
    private String time;
    private String created_at;
    private String updated_at;
    /**
     * Local flag, false by default and set only through setIsNew.
     */
    private boolean isNew;

    public int getId() {
        return id;
    }

    public int getProfile_id() {
        return profile_id;
    }

    public String getResource_status() {
        return resource_status;
    }

    public String getChart_info_id() {
        return chart_info_id;
    }

    public Integer getMedical_record_id() {
        return medical_record_id;
    }

    public String getName_en() {
        return name_en;
    }

    public String getName_id() {
        return name_id;
    }

    public String getValue() {
        return value;
    }

    public String getValue_unit() {
        return value_unit;
    }

    public String getNormal_value() {
        return normal_value;
    }

    public boolean is_normal() {
        return is_normal;
    }

    public boolean is_string() {
        return is_string;
    }

    public String getNotes() {
        return notes;
    }

    public String getClassification() {
        return classification;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getParent_id() {
        return parent_id;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getTime() {
        return time;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }
}
