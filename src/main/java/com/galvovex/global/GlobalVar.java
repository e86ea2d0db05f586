/*
 * Keeps one shared GlobalVar, built when the class loads and reached through getInstance, that
 * carries a profile and an integer selection index between callers.
 */
package com.galvovex.global;

import com.galvovex.entities.ProfileEntity;

import java.io.Serializable;

public class GlobalVar implements Serializable {

    /**
     * setInstance swaps this reference, so holders of the old object no longer see later updates.
     */
    private static GlobalVar instance = new GlobalVar();

    private ProfileEntity profile;
    private int selectedProfile;

    public static GlobalVar getInstance() {
        return instance;
    }

    public static void setInstance(GlobalVar instance) {
        GlobalVar.instance = instance;
    }

    public ProfileEntity getProfile()
    {
        return profile;
    }

    public void setProfile(ProfileEntity profs)
    {
        this.profile = profs;
    }

    public int getSelectedProfile()
    {
        return selectedProfile;
    }

    public void setSelectedProfile(int i)
    {
        this.selectedProfile = i;
    }


}
