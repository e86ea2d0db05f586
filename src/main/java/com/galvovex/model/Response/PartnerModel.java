/*
 * Holds only an integer id, which is 0 until set from outside.
 */
package com.galvovex.model.Response;

public class PartnerModel {
    private int id;

    public int getId() {
        return id;
    }
}
