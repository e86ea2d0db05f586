/*
 * Holds the emergency contact entered at sign-up: a first and last name, two phone numbers and a
 * relationship, each a String with a plain getter and setter. SignupRequest carries one of these
 * in its emergency_contact field, so this object travels nested inside the sign-up request rather
 * than on its own.
 */
package com.galvovex.model.Request;

public class SignupEmergencyRequest {
    private String first_name;
    private String last_name;
    private String mobile_phone;
    /**
     * Both phone numbers are plain Strings and either may stay null; no format is checked here.
     */
    private String home_phone;
    private String relationship;

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public void setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
    }

    public String getHome_phone() {
        return home_phone;
    }

    public void setHome_phone(String home_phone) {
        this.home_phone = home_phone;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }
}
