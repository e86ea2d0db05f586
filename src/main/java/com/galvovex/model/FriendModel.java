/*
 * Read-only friend data: id, first name, avatar, date of birth and email. With no setters and no
 * constructor arguments, each getter returns null unless the private fields are filled by
 * reflection.
 */
package com.galvovex.model;

public class FriendModel {
    private Integer id;
    private String first_name;
    private String avatar;
    private String date_of_birth;
    private String email;

    public Integer getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDate_of_birth() {
        return date_of_birth;
    }

    public String getEmail() {
        return email;
    }
}
