/*
 * Persists one set of heart-rate options in the heart_rate_setting table through ORMLite: two
 * on/off switches plus the active flag, an interval, a free string list, an antrian value, minimum
 * and maximum heart-rate bounds and a cek_notif value. heartrate_active and google_active are
 * boxed Booleans and can read back as null. The other fields are primitives, so an unset value is
 * false or 0. Setters store what they are given with no range checks, so callers must keep
 * min_heartrate at or below max_heartrate themselves.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "heart_rate_setting")
public class HeartRateSettingEntity extends BaseEntity {

    /**
     * Query code should name columns through these constants. Their strings are the actual column
     * names and do not always match the field names.
     */
    public final static String ACTIVE = "active";
    public final static String INTERVAL = "interval";
    public final static String LIST = "list";
    public final static String HEARTRATE_ACTIVE = "heartrate_active";
    /**
     * The constant GOOGLE_ACTIVE maps to the column "google", not "google_active", so a query
     * written with the field name would miss the column.
     */
    public final static String GOOGLE_ACTIVE = "google";
    public final static String ANTRIAN_HEARTRATE = "antrian_heartrate";
    public final static String MIN_HEARTRATE = "min_heartrate";
    public final static String MAX_HEARTRATE = "max_heartrate";
    public final static String CEK_NOTIF = "cek_notif";


    @DatabaseField(columnName = ACTIVE)
    private boolean active;
    @DatabaseField(columnName = INTERVAL)
    private int interval;
    @DatabaseField(columnName = LIST)
    private String list;
    /**
     * Boxed Boolean: getHeartrate_active can return null, and unboxing that straight into a
     * boolean throws NullPointerException.
     */
    @DatabaseField(columnName = HEARTRATE_ACTIVE)
    private Boolean heartrate_active;
    /**
     * Same null case as heartrate_active. An unset google column reads as null, not false.
     */
    @DatabaseField(columnName = GOOGLE_ACTIVE)
    private Boolean google_active;
    @DatabaseField(columnName = ANTRIAN_HEARTRATE)
    private int antrian_heartrate;
    /**
     * The bounds are plain ints with no relation enforced. For example, setting min 120 and max 60
     * is stored as given.
     */
    @DatabaseField(columnName = MIN_HEARTRATE)
    private int min_heartrate;
    @DatabaseField(columnName = MAX_HEARTRATE)
    private int max_heartrate;
    @DatabaseField(columnName = CEK_NOTIF)
    private int cek_notif;

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    public Boolean getHeartrate_active() {
        return heartrate_active;
    }

    public void setHeartrate_active(Boolean heartrate_active) {
        this.heartrate_active = heartrate_active;
    }

    public Boolean getGoogle_active() {
        return google_active;
    }

    public void setGoogle_active(Boolean google_active) {
        this.google_active = google_active;
    }

    public int getAntrian_heartrate() {
        return antrian_heartrate;
    }

    public void setAntrian_heartrate(int antrian_heartrate) {
        this.antrian_heartrate = antrian_heartrate;
    }

    public int getMin_heartrate() {
        return min_heartrate;
    }

    public void setMin_heartrate(int min_heartrate) {
        this.min_heartrate = min_heartrate;
    }

    public int getMax_heartrate() {
        return max_heartrate;
    }

    public void setMax_heartrate(int max_heartrate) {
        this.max_heartrate = max_heartrate;
    }

    public int getCek_notif() {
        return cek_notif;
    }

    public void setCek_notif(int cek_notif) {
        this.cek_notif = cek_notif;
    }
}
