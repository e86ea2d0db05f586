/*
 * Persists location alarms in the geo_alarm table, each with an address, an active flag, a radius,
 * and a latitude and longitude. getAll returns every row in no set order, and getByID looks up a
 * single row by its Id.
 */
package com.galvovex.fit.database;

import com.galvovex.fit.activeandroid.Model;
import com.galvovex.fit.activeandroid.annotation.Column;
import com.galvovex.fit.activeandroid.annotation.Table;
import com.galvovex.fit.activeandroid.query.Select;

import java.util.List;

/**
 * Stores latitude and longitude information
 */
@Table(name = "geo_alarm")
public class GeoAlarm extends Model {

    @Column(name = "address")
    public String mAddress;

    @Column(name = "active")
    public Boolean mActive;

    /**
     * Neither constructor sets this, so it stays 0.0 until setRadius is called.
     */
    @Column(name = "radius")
    public double mRadius;

    @Column(name = "long", index = true)
    public double mLong;

    @Column(name = "lat", index = true)
    public double mLat;


    /**
     * Latitude and longitude arrive as float and are widened to double when stored.
     */
    public GeoAlarm(String mAddress, float mLat, float mLong, boolean active) {
        this.mAddress = mAddress;
        this.mLat = mLat;
        this.mLong = mLong;
        this.mActive = active;
    }

    /**
     * Leaves every field at its Java default, so mActive is null and getActive can return null.
     */
    public GeoAlarm(){

    }

    public double getRadius() {
        return mRadius;
    }

    public void setRadius(double mRadius) {
        this.mRadius = mRadius;
    }

    public Boolean getActive() {
        return mActive;
    }

    public void setActive(Boolean mActive) {
        this.mActive = mActive;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public double getLong() {
        return mLong;
    }

    public void setLong(double mLong) {
        this.mLong = mLong;
    }

    public double getLat() {
        return mLat;
    }

    public void setLat(double mLat) {
        this.mLat = mLat;
    }

    public static List<GeoAlarm> getAll(){
        return new Select()
                .from(GeoAlarm.class)
                .execute();
    }

    /**
     * An Id with no matching row is reported as a NullPointerException rather than an empty
     * result, so callers need to catch it.
     */
    public static GeoAlarm getByID(long id) throws NullPointerException{
        List<GeoAlarm> alarms = new Select()
                .from(GeoAlarm.class).where("Id = ?", id)
                .execute();

        try {
            return alarms.get(0);
        } catch(IndexOutOfBoundsException e){
            throw new NullPointerException();
        }
    }
}
