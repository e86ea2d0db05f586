/*
 * Groups an integer picture resource value, an event type string and two ProfileEntity references,
 * profiles and profiles2, with plain accessors.
 */
package com.galvovex.model;

import com.galvovex.entities.ProfileEntity;

public class SelectorEventModel
{
    int eventResourcePics;
    String eventType;
    /**
     * The two profile fields are independent; setting one leaves the other unchanged, and either
     * may be null.
     */
    ProfileEntity profiles;
    ProfileEntity profiles2;

    public int getEventResourcePics() {
        return eventResourcePics;
    }

    public void setEventResourcePics(int eventResourcePics) {
        this.eventResourcePics = eventResourcePics;
    }

    public ProfileEntity getProfiles() {
        return profiles;
    }

    public void setProfiles(ProfileEntity profiles) {
        this.profiles = profiles;
    }

    public ProfileEntity getProfiles2() {
        return profiles2;
    }

    public void setProfiles2(ProfileEntity profiles2) {
        this.profiles2 = profiles2;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }
}
