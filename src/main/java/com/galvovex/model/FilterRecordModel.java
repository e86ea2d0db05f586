/*
 * Pairs an integer picture resource value with a name string; both start at their defaults, zero
 * and null.
 */
package com.galvovex.model;

public class FilterRecordModel
{
    int resourcePicture;
    String names;

    public int getResourcePicture() {
        return resourcePicture;
    }

    public void setResourcePicture(int resourcePicture) {
        this.resourcePicture = resourcePicture;
    }

    public String getNames() {
        return names;
    }

    public void setNames(String names) {
        this.names = names;
    }
}
