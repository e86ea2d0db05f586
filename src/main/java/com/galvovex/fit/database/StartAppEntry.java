/*
 * Stores one row per app package, holding its name, icon bytes and an active flag. getAllAsHashMap
 * indexes the stored rows by package name. The Drawable passed to the three-argument constructor
 * is held only in memory, because it is not a column. loadIcon instead asks the PackageManager for
 * the icon of the installed package.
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

@Table(name = "start_app_entry")
public class StartAppEntry extends Model {

    @Column(name = "name", index = true)
    private String name;

    @Column(name = "icon", index = true)
    public byte[] icon;

    @Column(name = "package_name", index = true)
    public String packageName;

    @Column(name = "active", index = true)
    public boolean active;

    /**
     * Not annotated as a column, so it is never written to the table; getIcon returns null unless
     * the three-argument constructor set it.
     */
    private Drawable iconDrawable;

    public StartAppEntry(String packageName) {
        super();
        this.packageName = packageName;
    }

    public StartAppEntry(String name, String packageName, Drawable icon) {
        super();
        this.name = name;
        this.packageName = packageName;
        this.iconDrawable = icon;
    }

    public static List<StartAppEntry> getAll() {
        return new Select()
                .from(StartAppEntry.class)
                .orderBy("name ASC")
                .execute();
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return iconDrawable;
    }

    public Drawable loadIcon(Context ctx) {
        Drawable drawable = null;
        try {
            // If the package is not installed, the exception is printed and the method returns
            // null.
            drawable = ctx.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return drawable;
    }

    public boolean isActive() {
        return active;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Keyed by package name; if two rows share a package, the one later in name order replaces the
     * earlier one.
     */
    public static HashMap<String, StartAppEntry> getAllAsHashMap() {
        List<StartAppEntry> entries = getAll();
        HashMap<String, StartAppEntry> hashMap = new HashMap<>();
        for (StartAppEntry entry : entries) {
            hashMap.put(entry.getPackageName(), entry);
        }

        return hashMap;
    }
}
