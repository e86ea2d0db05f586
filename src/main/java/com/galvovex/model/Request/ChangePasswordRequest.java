/*
 * Carries the current password, the new password and its confirmation as three strings. Nothing in
 * this class compares the new password with password_confirmation.
 */
package com.galvovex.model.Request;

public class ChangePasswordRequest {
    private String current_password;
    private String password;
    private String password_confirmation;

    public void setCurrent_password(String current_password) {
        this.current_password = current_password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPassword_confirmation(String password_confirmation) {
        this.password_confirmation = password_confirmation;
    }
}
