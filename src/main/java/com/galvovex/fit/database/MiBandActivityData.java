/*
 * Persists one activity sample from the band per row in mi_band_activity, holding steps,
 * intensity, a category code, heart rate and a timestamp, and exposes it to charts through
 * GroupableChartEntry. The timestamp column holds seconds. getLabel, getGroupingTimestamp and
 * getDate multiply it by 1000 to get milliseconds, while getTimestamp returns the raw seconds. The
 * nested classes hold the category codes for the two band types.
 */
package com.galvovex.fit.database;

import com.galvovex.fit.activeandroid.Model;
import com.galvovex.fit.activeandroid.annotation.Column;
import com.galvovex.fit.activeandroid.annotation.Table;
import com.galvovex.fit.activeandroid.query.Select;
import com.galvovex.fit.charts.GroupableChartEntry;
import com.galvovex.fit.helpers.TimeHelper;

import java.util.Date;
import java.util.List;

@Table(name = "mi_band_activity")
public class MiBandActivityData extends Model implements GroupableChartEntry {

    @Column(name = "steps")
    private int steps;

    /**
     * Seconds since the epoch, so a stored 60 becomes 60000 ms wherever it is converted for
     * display or grouping.
     */
    @Column(name = "timestamp")
    private int timestamp;

    @Column(name = "intensity")
    private int rawIntensity;

    @Column(name = "category")
    private int category;

    @Column(name = "heart_rate")
    private int heartRate;

    public void setCategory(int category) {
        this.category = category;
    }

    public void setRawIntensity(int rawIntensity) {
        this.rawIntensity = rawIntensity;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getCategory() {
        return category;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public int getSteps() {
        return steps;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }


    /**
     * Charts plot the step count as this entry's value.
     */
    @Override
    public int getValue() {
        return steps;

    }

    @Override
    public String getLabel() {
        return TimeHelper.getReadeableDate(timestamp * 1000L);
    }


    /**
     * The long literal makes the multiplication run in long arithmetic, so large second counts do
     * not overflow int.
     */
    @Override
    public long getGroupingTimestamp() {
        return timestamp * 1000L;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getRawIntensity() {
        return rawIntensity;
    }

    /**
     * getTimestamp returns long, so the product with 1000 is computed as long too.
     */
    public Date getDate() {
        Date date = new Date();
        date.setTime(getTimestamp() * 1000);
        return date;
    }

    public static List<MiBandActivityData> getAll() {
        return new Select()
                .from(MiBandActivityData.class)
                .execute();
    }

    /**
     * start and end are compared with the stored seconds, both bounds are exclusive, and results
     * come back oldest first.
     */
    public static List<MiBandActivityData> getByDates(long start, long end) {
        return new Select()
                .from(MiBandActivityData.class)
                .where("timestamp > ? and timestamp < ?", start, end)
                .orderBy("timestamp ASC")
                .execute();
    }



    /**
     * Codes matched against the category column. MiBand2Types is a separate set in which several
     * values differ, for example light sleep is 0x05 here and 0x09 there.
     */
    static public class MiBandTypes {
        public static final int TYPE_ACTIVITY = -1;
        public static final int TYPE_NONWEAR = 0x03;
        public static final int TYPE_DEEP_SLEEP = 0x04;
        public static final int TYPE_LIGHT_SLEEP = 0x05;
        public static final int TYPE_CHARGING = 0x06;
        public static final int TYPE_UNKNOWN = -1;
    }

    static public class MiBand2Types {
        public static final int TYPE_NO_CHANGE = 0x00;
        public static final int TYPE_ACTIVITY = 0x01;
        public static final int TYPE_NONWEAR = 0x03;
        public static final int TYPE_CHARGING = 0x06;
        public static final int TYPE_LIGHT_SLEEP = 0x09;
        public static final int TYPE_DEEP_SLEEP = 0x0b;
        public static final int TYPE_UNSET = -1;
        public static final int TYPE_WAKE_UP = 0x0c;
        public static final int TYPE_WAKE_UP_2 = 0x1c;
        public static final int TYPE_FALL_ASLEEP = 0x7b;
        public static final int TYPE_IGNORE = 0x0a;
    }
}
