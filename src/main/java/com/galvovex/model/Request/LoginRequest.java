/*
 * Carries the login credentials, an identifier and a password, together with the device's type,
 * model and token. The class has setters only, so none of these values can be read back through
 * it.
 */
package com.galvovex.model.Request;

public class LoginRequest {
    private String identifier;
    private String password;
    private String device_type;
    private String device_model;
    private String device_token;

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }
}
