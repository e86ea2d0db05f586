/*
 * Extends BookAppointmentResponse with a validity flag, which is false when unset, and an initial
 * appointment id held as a string.
 */
package com.galvovex.model.Response;

public class SyncAppointmentResponse extends BookAppointmentResponse {
    private boolean valid;
    private String initial_appointment_id;

    public boolean getValid() {
        return valid;
    }

    public String getInitial_appointment_id() {
        return initial_appointment_id;
    }
}
