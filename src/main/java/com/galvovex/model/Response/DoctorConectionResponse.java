/*
 * Holds a doctor id and two flags, bookmark and private, where both flags read false and the id 0
 * until set.
 */
package com.galvovex.model.Response;

public class DoctorConectionResponse {
    int doctor_id;
    boolean is_bookmark;
    boolean is_private;

    public int getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(int doctor_id) {
        this.doctor_id = doctor_id;
    }

    /**
     * The boolean getters take the field names themselves, is_bookmark and is_private, while the
     * setters use the setIs_ prefix.
     */
    public boolean is_bookmark() {
        return is_bookmark;
    }

    public void setIs_bookmark(boolean is_bookmark) {
        this.is_bookmark = is_bookmark;
    }

    public boolean is_private() {
        return is_private;
    }

    public void setIs_private(boolean is_private) {
        this.is_private = is_private;
    }
}
