/*
 * Describes one spinner choice for a record by type, subtype and a numeric group id. groupId is a
 * long that defaults to 0, and both strings default to null until set.
 */
package com.galvovex.model;

public class RecordSpinnerTypeModel {
    private String type;
    private String subType;
    private long groupId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }
}
