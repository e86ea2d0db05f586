/*
 * Holds one row of the chartInfo table through ORMLite: labels in two variants, a unit, several
 * flags and free-text values such as rules, sample value and link, each mapped to the column named
 * by the constant above it. No ORMLite relation to another table is declared here. ChartEntity
 * carries an instance in its unpersisted chartInfo field, so the instance has to be set on the
 * chart by hand after loading. Every method is a plain getter or setter, so whatever rules,
 * valType or classification mean is applied by the code that reads them.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "chartInfo")
public class ChartInfoEntity extends BaseEntity implements Serializable {

    public static final String LBL_EN = "label_en";
    @DatabaseField(columnName = LBL_EN)
    private String label_en;

    public static final String LBL_ID = "label_id";
    @DatabaseField(columnName = LBL_ID)
    private String label_id;

    public static final String UNIT = "unit";
    @DatabaseField(columnName = UNIT)
    private String unit;

    public static final String HAS_NORMAL_RANGE = "has_normal_range";
    /**
     * The field is has_range but the column is has_normal_range, so build queries with
     * HAS_NORMAL_RANGE.
     */
    @DatabaseField(columnName = HAS_NORMAL_RANGE)
    private boolean has_range;

    public static final String CATEGORY_NAME = "category_name";
    @DatabaseField(columnName = CATEGORY_NAME)
    private String categoryName;

    public static final String RULES = "rules";
    /**
     * Stored as a single string. This class does not parse it.
     */
    @DatabaseField(columnName = RULES)
    private String rules;

    public static final String CLASSIFICATION = "classification";
    @DatabaseField(columnName = CLASSIFICATION)
    private String classification;

    public static final String USES_TIME = "uses_time";
    @DatabaseField(columnName = USES_TIME)
    private boolean usesTime;

    public static final String SAMPLE_VALUE = "sample_value";
    @DatabaseField(columnName = SAMPLE_VALUE)
    private String sampleValue;

    public static final String LINK = "link";
    @DatabaseField(columnName = LINK)
    private String link;

    public static final String VAL_TYPE = "value_type";
    /**
     * The field valType maps to the column value_type.
     */
    @DatabaseField(columnName = VAL_TYPE)
    private String valType;

    public static final String PARENT_ID = "parent_id";
    /**
     * parentId and isParent are separate columns set through separate setters, and this class does
     * not derive one from the other.
     */
    @DatabaseField(columnName = PARENT_ID)
    private String parentId;

    public static final String IS_PARENT = "isparent";
    /**
     * The column is isparent. Use IS_PARENT in queries.
     */
    @DatabaseField(columnName = IS_PARENT)
    private boolean isParent;

    public static final String HAS_VALUE = "has_value";
    @DatabaseField(columnName = HAS_VALUE)
    private boolean hasValue;

    public static final String IS_HIDDEN = "is_hidden";
    /**
     * ChartEntity has its own is_hidden column. The two flags live in separate tables and nothing
     * here links them.
     */
    @DatabaseField(columnName = IS_HIDDEN)
    private boolean isHidden;

    public String getLabel_en() {
        return label_en;
    }

    public void setLabel_en(String label_en) {
        this.label_en = label_en;
    }

    public String getLabel_id() {
        return label_id;
    }

    public void setLabel_id(String label_id) {
        this.label_id = label_id;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public boolean isHas_range() {
        return has_range;
    }

    public void setHas_range(boolean has_range) {
        this.has_range = has_range;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getRules() {
        return rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public String getClassification() {
        return classification;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    public boolean isUsesTime() {
        return usesTime;
    }

    public void setUsesTime(boolean usesTime) {
        this.usesTime = usesTime;
    }

    public String getSampleValue() {
        return sampleValue;
    }

    public void setSampleValue(String sampleValue) {
        this.sampleValue = sampleValue;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getValType() {
        return valType;
    }

    public void setValType(String valType) {
        this.valType = valType;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean isParent() {
        return isParent;
    }

    public void setParent(boolean parent) {
        isParent = parent;
    }

    public boolean isHasValue() {
        return hasValue;
    }

    public void setHasValue(boolean hasValue) {
        this.hasValue = hasValue;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }
}
