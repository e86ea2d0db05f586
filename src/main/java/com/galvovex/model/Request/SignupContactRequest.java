/*
 * Contact details for signup: name, city, country, zipcode, address and phone number, all strings.
 * Only the address and phone number have getters; the other four can be set but not read back.
 * ManageProfileRequest nests an instance of this class as its contact block.
 */
package com.galvovex.model.Request;

public class SignupContactRequest {
    private String name;
    private String city;
    private String country;
    private String zipcode;
    private String address;
    private String phone_number;

    public void setName(String name) {
        this.name = name;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }
}
