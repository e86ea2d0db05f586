/*
 * Heart-rate zone number index, bounded by 220 minus the stored age times 0.4 plus 0.1 per index
 * step. For example, age 30 and index 2 give 190*0.6 = 114 up to 190*0.7 = 133, truncated to int.
 */
package com.galvovex.fit.database;

import com.galvovex.application.APP;
import com.galvovex.fit.helpers.PreferencesHelper;

public class DefaultHeartRateZone extends HeartRateZone {
    private int index;

    public DefaultHeartRateZone(int index) {
        this.index = index;
    }

    public int getAge(){
        // An unset age reads as 0, which gives a base of 220.
        return getPreferences().getInt("heart_rate_zones_age", 0);
    }

    @Override
    public int getLowerRange(){
        return (int) ((220 - getAge()) * ((0.1 * index) + 0.4));
    }

    @Override
    public int getUpperRange(){
        return (int) ((220 - getAge()) * ((0.1 * (index+1)) + 0.4));
    }

    private PreferencesHelper getPreferences() {
        return APP.getInstance().getPreferences();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        return index;
    }
}
