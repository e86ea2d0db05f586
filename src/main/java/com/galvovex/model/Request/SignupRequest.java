/*
 * Builds the full sign-up payload: account credentials, device and locale details, and three
 * nested parts, a SignupProfileRequest, a SignupContactRequest and a SignupEmergencyRequest. A
 * caller fills it through the setters, attaching each nested object with its own setter. Every
 * field is a reference, so any part left unset, including a whole nested object, is null. Nothing
 * here checks that the password matches its confirmation or that the email is well formed.
 */
package com.galvovex.model.Request;

public class SignupRequest {
    private String email;
    private String username;
    private String password;
    /**
     * Kept apart from password; this class never compares the two.
     */
    private String password_confirmation;
    private String device_type;
    private String device_model;
    private String device_token;
    /**
     * locale and timezone are free-form Strings; no format is enforced here.
     */
    private String locale;
    private String timezone;
    /**
     * The nested parts are held by reference, so changes made to a nested object after it is
     * attached also show up in this request.
     */
    private SignupProfileRequest profile;
    private SignupContactRequest contact;
    private SignupEmergencyRequest emergency_contact;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword_confirmation() {
        return password_confirmation;
    }

    public void setPassword_confirmation(String password_confirmation) {
        this.password_confirmation = password_confirmation;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public String getDevice_token() {
        return device_token;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public SignupProfileRequest getProfile() {
        return profile;
    }

    public void setProfile(SignupProfileRequest profile) {
        this.profile = profile;
    }

    public SignupContactRequest getContact() {
        return contact;
    }

    public void setContact(SignupContactRequest contact) {
        this.contact = contact;
    }

    public SignupEmergencyRequest getEmergency_contact() {
        return emergency_contact;
    }

    public void setEmergency_contact(SignupEmergencyRequest emergency_contact) {
        this.emergency_contact = emergency_contact;
    }
}
