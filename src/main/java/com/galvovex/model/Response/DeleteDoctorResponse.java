/*
 * Reports an id together with a resource_status string; the id reads 0 and the status null until
 * set.
 */
package com.galvovex.model.Response;

public class DeleteDoctorResponse {
    private int id;
    private String resource_status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getResource_status() {
        return resource_status;
    }

    public void setResource_status(String resource_status) {
        this.resource_status = resource_status;
    }
}
