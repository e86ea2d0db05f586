/*
 * Carries a single access code String for a login call, which stays null until set.
 */
package com.galvovex.model.Request;

public class LoginAccessCodeRequest {

    private String access_code;

    public String getAccess_code() {
        return access_code;
    }

    public void setAccess_code(String access_code) {
        this.access_code = access_code;
    }
}
