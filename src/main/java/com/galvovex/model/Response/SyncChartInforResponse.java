/*
 * Read-only definition of a chart item: two label strings, a unit, category and classification, a
 * sample value, a link, a value type, a parent link and nested rules. It also has flags for normal
 * range, time use, parent, value and hidden.
 */
package com.galvovex.model.Response;

public class SyncChartInforResponse {
    private int id;
    private String resource_status;
    private String label_en;
    private String label_id;
    private String unit;
    private boolean has_normal_range;
    private String category_name;
    private String classification;
    /**
     * All boolean flags are primitives and read false when absent.
     */
    private boolean uses_time;
    /**
     * The sample value is text even when the item holds numbers.
     */
    private String sample_value;
    private String link;
    /**
     * The parent id is a string while id is an int, so comparing them needs a conversion.
     */
    private String parent_id;
    private boolean is_parent;
    private boolean has_value;
    private boolean hidden;
    private String value_type;
    /**
     * Nested rules object, which is null unless supplied.
     */
    private SyncChartRulesResponse rules;
    private String created_at;
    private String updated_at;

    public int getId() {
        return id;
    }

    public String getResource_status() {
        return resource_status;
    }

    public String getLabel_en() {
        return label_en;
    }

    public String getLabel_id() {
        return label_id;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isHas_normal_range() {
        return has_normal_range;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getClassification() {
        return classification;
    }

    public boolean isUses_time() {
        return uses_time;
    }

    public String getSample_value() {
        return sample_value;
    }

    public String getLink() {
        return link;
    }

    public String getParent_id() {
        return parent_id;
    }

    public boolean is_parent() {
        return is_parent;
    }

    public boolean isHas_value() {
        return has_value;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getValue_type() {
        return value_type;
    }

    public SyncChartRulesResponse getRules() {
        return rules;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
