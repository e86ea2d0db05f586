/*
 * Persists per-app alert settings in the alert_notification table: a display name, a package name,
 * icon bytes and an active flag. Rows are read back sorted by name, and getAllAsHashMap keys them
 * by package name so incoming notifications can be looked up by package. The icon is also held as
 * a Drawable that lives only in memory, either set by the three-argument constructor or fetched
 * from the package manager with loadIcon.
 */
package com.galvovex.fit.database;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.galvovex.fit.activeandroid.Model;
import com.galvovex.fit.activeandroid.annotation.Column;
import com.galvovex.fit.activeandroid.annotation.Table;
import com.galvovex.fit.activeandroid.query.Select;

import java.util.HashMap;
import java.util.List;

/**
 * Model for storing allowed apps
 */
@Table(name = "alert_notification")
public class AlertNotification extends Model {

    @Column(name = "name", index = true)
    private String name;

    @Column(name = "package_name", index = true)
    public String packageName;

    @Column(name = "icon", index = true)
    public byte[] icon;

    @Column(name = "active", index = true)
    public boolean active;

    /**
     * Not a column, so rows loaded through getAll leave it null and getIcon returns null for them.
     */
    private Drawable iconDrawable;

    public AlertNotification(String packageName) {
        this.packageName = packageName;
    }

    public AlertNotification(String name, String packageName, Drawable icon) {
        this.name = name;
        this.packageName = packageName;
        this.iconDrawable = icon;
    }

    /**
     * @return all notifications for alerting
     */
    public static List<AlertNotification> getAll(){
        return new Select()
                .from(AlertNotification.class)
                .orderBy("name ASC")
                .execute();
    }

    public String getName() {
        return this.name;
    }

    public Drawable getIcon() {
        return iconDrawable;
    }

    /**
     * Returns null when the package manager doesn't know the package, for example an app that was
     * uninstalled after it was stored.
     */
    public Drawable loadIcon(Context context) {
        try {
            return context.getPackageManager().getApplicationIcon(this.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isActive(){
        return this.active;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * @return HashMap compatible with notifications received
     */
    public static HashMap<String, AlertNotification> getAllAsHashMap(){
        List<AlertNotification> list = AlertNotification.getAll();
        HashMap<String, AlertNotification> map = new HashMap<String, AlertNotification>();

        // If two rows share a package name, the one later in name order replaces the earlier one
        // in the map.
        for(AlertNotification notification: list){
            map.put(notification.getPackageName(), notification);
        }

        return map;
    }
}
