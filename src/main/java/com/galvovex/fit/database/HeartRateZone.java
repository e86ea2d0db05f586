/*
 * Holds a heart rate range with a title and description, and converts it to and from JSON under
 * the keys title, desc, lower_range and upper_range. Equality and hashing depend on the range and
 * the title, not on the description.
 */
package com.galvovex.fit.database;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A heart rate range with its title and description, stored as JSON in the custom zones list.
 */
public class HeartRateZone {
    protected String title;
    protected String desc;
    protected int lowerRange;
    protected int upperRange;

    public HeartRateZone() {
    }

    /**
     * getString and getInt throw JSONException when a key is missing or the value cannot be
     * converted.
     */
    public HeartRateZone(JSONObject json) throws JSONException {
        title = json.getString("title");
        desc = json.getString("desc");
        lowerRange = json.getInt("lower_range");
        upperRange = json.getInt("upper_range");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("title", getTitle());
        json.put("desc", getDesc());
        json.put("lower_range", getLowerRange());
        json.put("upper_range", getUpperRange());
        return json;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getLowerRange() {
        return lowerRange;
    }

    public int getUpperRange() {
        return upperRange;
    }

    /**
     * Zones are rebuilt from the settings on each read, so they are compared by value.
     */
    @Override
    public boolean equals(Object o) {
        // Comparing classes rather than using instanceof means a subclass instance is never equal
        // to a base instance.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        HeartRateZone zone = (HeartRateZone) o;
        // desc is not compared, so two zones that differ only in their description are equal.
        return getLowerRange() == zone.getLowerRange() && getUpperRange() == zone.getUpperRange()
                && (getTitle() == null ? zone.getTitle() == null : getTitle().equals(zone.getTitle()));
    }

    @Override
    public int hashCode() {
        // Only the bounds are hashed, which keeps hashCode consistent with equals; for example,
        // 100–120 hashes to 31*100+120 = 3220.
        return 31 * getLowerRange() + getUpperRange();
    }
}
