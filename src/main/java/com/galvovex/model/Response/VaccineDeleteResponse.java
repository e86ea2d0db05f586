/*
 * Pairs a message string with a list of VaccineModel entries in vaccinations; like
 * GetVaccineListResponse it exposes the list whole, adding the message and Serializable.
 */
package com.galvovex.model.Response;

import java.io.Serializable;
import java.util.List;

public class VaccineDeleteResponse implements Serializable{
    String message;
    List<VaccineModel> vaccinations;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<VaccineModel> getVaccinations() {
        return vaccinations;
    }

    public void setVaccinations(List<VaccineModel> vaccinations) {
        this.vaccinations = vaccinations;
    }
}
