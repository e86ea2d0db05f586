/*
 * Timeline group for a profile: a Date and a groupName over a list of TimelineChildModel items,
 * plus a show flag, all stored and returned by reference.
 */
package com.galvovex.model;

import java.util.Date;
import java.util.List;

public class TimelineGroupModel {
    private int id;
    private int profId;
    private Date date;
    private String groupName;
    /**
     * child is null until setChild is called, and nothing checks that the children share this
     * group's date or profId.
     */
    private List<TimelineChildModel> child;
    /**
     * This is a boxed Boolean: getShow() returns null until setShow is called, and unboxing that
     * null in a condition throws NullPointerException.
     */
    private Boolean show;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProfId() {
        return profId;
    }

    public void setProfId(int profId) {
        this.profId = profId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<TimelineChildModel> getChild() {
        return child;
    }

    public void setChild(List<TimelineChildModel> child) {
        this.child = child;
    }

    public Boolean getShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
