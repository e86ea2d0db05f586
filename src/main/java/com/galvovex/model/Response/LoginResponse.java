/*
 * Describes the signed-in account: identity, membership and points, an access code, a token with
 * its expiry, a nested AccountLocationResponse and a list of SyncProfileResponse profiles.
 */
package com.galvovex.model.Response;

import java.util.List;

public class LoginResponse {
    private int id;
    private String email;
    private String username;
    private String membership;
    /**
     * points is an int and reads 0 when absent.
     */
    private int points;
    private String access_code;
    /**
     * expired_at stays a String; nothing here compares it with the current time.
     */
    private String token;
    private String expired_at;
    private AccountLocationResponse location;
    /**
     * The profiles list is returned as held, not copied.
     */
    private List<SyncProfileResponse> profiles;
    private String created_at;
    private String updated_at;

    public int getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getUsername() {
        return username;
    }

    public String getMembership() {
        return membership;
    }

    public int getPoints() {
        return points;
    }

    public String getAccess_code() {
        return access_code;
    }

    public String getToken() {
        return token;
    }

    public String getExpired_at() {
        return expired_at;
    }

    public AccountLocationResponse getLocation() {
        return location;
    }

    public List<SyncProfileResponse> getProfiles() {
        return profiles;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
