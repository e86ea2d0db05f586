/*
 * Holds an int location id and an int partner id; an id left unset reads as 0, and a caller cannot
 * tell that apart from a real zero id.
 */
package com.galvovex.model.Request;

public class PracticeLocationRequest {

    private int location_id;
    private int partner_id;

    public int getLocation_id() {
        return location_id;
    }

    public void setLocation_id(int location_id) {
        this.location_id = location_id;
    }

    public int getPartner_id() {
        return partner_id;
    }

    public void setPartner_id(int partner_id) {
        this.partner_id = partner_id;
    }
}
