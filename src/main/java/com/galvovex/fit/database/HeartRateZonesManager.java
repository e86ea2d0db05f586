/*
 * Reads heart-rate zone settings from the app-wide preferences and resolves which zone list is in
 * effect. Custom zones are kept as a JSON array string under "hr_zones". saveHeartRateZones writes
 * that string, and getCurrentZones parses it, falling back to five built-in zones when the key is
 * missing or the JSON is malformed. removeCustomZones deletes the key so the fallback applies
 * again, and getCurrentZone picks one entry from the resolved list using the stored selected-zone
 * index.
 */
package com.galvovex.fit.database;

import android.content.Context;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.fit.helpers.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import net.grandcentrix.tray.core.ItemNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;

public class HeartRateZonesManager {

    Context context;

    public HeartRateZonesManager(Context context) {
        this.context = context;
    }

    public int getAge() {
        return getPreferences().getInt("heart_rate_zones_age", 0);
    }

    /**
     * Returns -1 when no zone has been selected, which getCurrentZone treats as out of range.
     */
    public int getZone() {
        return getPreferences().getInt("heart_rate_zones_selected_zone", -1);
    }

    /**
     * Any index outside the list, including the default -1 or a stored index beyond a shorter
     * custom list, falls back to the first zone, and the list is then loaded a second time.
     */
    public HeartRateZone getCurrentZone(Context context) {
        try {
            return getCurrentZones(context).get(getZone());
        } catch (IndexOutOfBoundsException e) {
            return getCurrentZones(context).get(0);
        }
    }

    /**
     * Both limit flags read as true until a value has been stored.
     */
    public boolean upperLimitActive() {
        return getPreferences().getBoolean("heart_rate_zones_upper_limit", true);
    }

    public boolean lowerLimitActive() {
        return getPreferences().getBoolean("heart_rate_zones_lower_limit", true);
    }

    private PreferencesHelper getPreferences() {
        return APP.getInstance().getPreferences();
    }

    public void setAge() {
    }


    /**
     * Builds a new list on each call, with zones numbered 0 to 4 from very light to very high and
     * titles and descriptions localized through the given context.
     */
    public List<HeartRateZone> getDefaultZones(Context context) {

        List<HeartRateZone> defaultZones = new ArrayList<>();
        HeartRateZone veryLight = new DefaultHeartRateZone(0);
        veryLight.setTitle(context.getString(R.string.very_light));
        veryLight.setDesc(context.getString(R.string.very_light_desc));

        HeartRateZone light = new DefaultHeartRateZone(1);
        light.setTitle(context.getString(R.string.light));
        light.setDesc(context.getString(R.string.light_desc));

        HeartRateZone medium = new DefaultHeartRateZone(2);
        medium.setTitle(context.getString(R.string.moderate));
        medium.setDesc(context.getString(R.string.moderate_desc));

        HeartRateZone high = new DefaultHeartRateZone(3);
        high.setTitle(context.getString(R.string.high));
        high.setDesc(context.getString(R.string.high_desc));

        HeartRateZone veryHigh = new DefaultHeartRateZone(4);
        veryHigh.setTitle(context.getString(R.string.very_high));
        veryHigh.setDesc(context.getString(R.string.very_high_desc));

        defaultZones.add(veryLight);
        defaultZones.add(light);
        defaultZones.add(medium);
        defaultZones.add(high);
        defaultZones.add(veryHigh);

        return defaultZones;
    }

    public List<HeartRateZone> getCurrentZones(Context context) {


        try {
            // getString without a default throws ItemNotFoundException when the key is absent,
            // which leads to the default zones below.
            JSONArray zonesJson = new JSONArray(getPreferences().getString("hr_zones"));
            List<HeartRateZone> zones = new ArrayList<>();
            for (int i = 0; i < zonesJson.length(); i++) {
                zones.add(new HeartRateZone(zonesJson.getJSONObject(i)));
            }
            return zones;
        } catch (ItemNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return getDefaultZones(context);
    }


    /**
     * Checks only that the key is present, so a stored value that fails to parse still counts as
     * custom even though getCurrentZones would return the defaults.
     */
    public boolean hasCustomZones() {
        return getPreferences().getString("hr_zones", null) != null;
    }

    /**
     * Replaces any earlier list and keeps the zones in order, so the index read by getZone refers
     * to a position in this list.
     */
    public void saveHeartRateZones(List<HeartRateZone> zones) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (HeartRateZone zone : zones) {
            jsonArray.put(zone.toJson());
        }
        getPreferences().put("hr_zones", jsonArray.toString());
    }

    public void removeCustomZones() {
        getPreferences().remove("hr_zones");
    }
}
