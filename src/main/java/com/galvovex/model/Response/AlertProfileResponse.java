package com.galvovex.model.Response;

/**
 * A safety alert with the profile it was raised for: what NotifDialog shows besides the body.
 */
public class AlertProfileResponse {
    private String name;
    private String sex;
    private String address;
    private String date_of_birth;
    private String phone_number;
    private String latitude;
    private String longitude;

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getAddress() {
        return address;
    }

    public String getDate_of_birth() {
        return date_of_birth;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
