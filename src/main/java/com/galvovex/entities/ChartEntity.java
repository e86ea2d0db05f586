/*
 * Maps one row of the data_chart table through ORMLite. Each stored field has a @DatabaseField
 * whose column name comes from the public constant just above it, so queries can name columns
 * without repeating literals. Reading a row also reads its RecordEntity through the foreign
 * reference. The fields chartInfo and isValueNormalByProfile carry no annotation, so they are
 * never stored or loaded and callers fill them in memory after a query. The only accessor with
 * logic is getIdName, which falls back from idName to name.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "data_chart")
public class ChartEntity extends BaseEntity implements Serializable {

    public static final String CHARTID = "chart_id";
    @DatabaseField(columnName = CHARTID)
    private int chartId;

    public static final String GROUP_NAME = "group_name";
    @DatabaseField(columnName = GROUP_NAME)
    private String groupName;

    public static final String IDNAME = "idname";
    @DatabaseField(columnName = IDNAME)
    private String idName;

    public static final String NAME = "name";
    @DatabaseField(columnName = NAME)
    private String name;

    public static final String VALUE = "value";
    /**
     * The field is named values but maps to the singular column value, so query builders must use
     * the VALUE constant rather than the field name.
     */
    @DatabaseField(columnName = VALUE)
    private String values;

    public static final String METRIC = "metric";
    /**
     * Same split as above: the field is metrics and the column is metric.
     */
    @DatabaseField(columnName = METRIC)
    private String metrics;

    public static final String IS_NORMAL = "is_normal";
    /**
     * Persisted flag read by isNormal(). The unpersisted isValueNormalByProfile further down is
     * kept apart, and neither is derived from the other here.
     */
    @DatabaseField(columnName = IS_NORMAL)
    private boolean isNormal;

    public static final String NORMAL_VALUE = "normal_value";
    @DatabaseField(columnName = NORMAL_VALUE)
    private String normalValue;

    public static final String IS_STRING = "is_string";
    @DatabaseField(columnName = IS_STRING)
    private boolean isString;

    public static final String DATE = "date";
    @DatabaseField(columnName = DATE)
    private Date date;

    public static final String PROFILE_ID = "profile_id";
    @DatabaseField(columnName = PROFILE_ID)
    private int profileID;

    public static final String TIME = "time";
    @DatabaseField(columnName = TIME)
    private Date time;

    public static final String CLASSIFICATION = "classification";
    @DatabaseField(columnName = CLASSIFICATION)
    private String classification;

    public static final String NOTES = "notes";
    @DatabaseField(columnName = NOTES)
    private String notes;

    public static final String IS_NEW = "is_new";
    @DatabaseField(columnName = IS_NEW)
    private boolean isNew;

    public static final String PARENT_ID = "parent_id";
    /**
     * Held as text. ChartInfoEntity also stores a text parent_id column.
     */
    @DatabaseField(columnName = PARENT_ID)
    private String parent_id;


    public static final String IS_HIDDEN = "is_hidden";
    @DatabaseField(columnName = IS_HIDDEN)
    private boolean isHidden;


    public static final String RECORD = "records";
    /**
     * foreignAutoRefresh makes ORMLite query the referenced RecordEntity whenever this row is
     * read, so getRecord returns a filled object and not one holding only its id. The records
     * column stores just that id.
     */
    @DatabaseField(columnName = RECORD, foreign = true, foreignAutoRefresh = true)
    private RecordEntity record;

    private ChartInfoEntity chartInfo;

    /**
     * Also unannotated, so it is false on each freshly loaded row until it is set.
     */
    private boolean isValueNormalByProfile;

    public int getChartId() {
        return chartId;
    }

    public void setChartId(int chartId) {
        this.chartId = chartId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Never returns null. If idName is null or only whitespace it returns name, and if name is
     * also null or blank it returns "". The chosen value is returned untrimmed: idName "  " with
     * name " abc" gives " abc".
     */
    public String getIdName() {
        if (this.idName == null || this.idName.trim().isEmpty())
            if (this.name == null || this.name.trim().isEmpty())
                return "";
            else
                return this.name;
        else
            return this.idName;

    }


    public void setIdName(String idName) {
        this.idName = idName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }

    public String getMetrics() {
        return metrics;
    }

    public void setMetrics(String metrics) {
        this.metrics = metrics;
    }

    public boolean isNormal() {
        return isNormal;
    }

    /**
     * ORMLite reads and writes the field directly by default, so setter names such as setIsNormal
     * do not affect persistence.
     */
    public void setIsNormal(boolean isNormal) {
        this.isNormal = isNormal;
    }

    public String getNormalValue() {
        return normalValue;
    }

    public void setNormalValue(String normalValue) {
        this.normalValue = normalValue;
    }

    public boolean isString() {
        return isString;
    }

    public void setIsString(boolean isString) {
        this.isString = isString;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getProfileID() {
        return profileID;
    }

    public void setProfileID(int profileID) {
        this.profileID = profileID;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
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

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public RecordEntity getRecord() {
        return record;
    }

    public void setRecord(RecordEntity record) {
        this.record = record;
    }

    public ChartInfoEntity getChartInfo() {
        return chartInfo;
    }

    public void setChartInfo(ChartInfoEntity chartInfo) {
        this.chartInfo = chartInfo;
    }

    public boolean isValueNormalByProfile() {
        return isValueNormalByProfile;
    }

    public void setIsValueNormalByProfile(boolean isValueNormalByProfile) {
        this.isValueNormalByProfile = isValueNormalByProfile;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }


    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }
}
