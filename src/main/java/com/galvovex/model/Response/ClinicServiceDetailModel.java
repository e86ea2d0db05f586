/*
 * Names one service a clinic offers, together with its numeric id.
 */
package com.galvovex.model.Response;

public class ClinicServiceDetailModel {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
