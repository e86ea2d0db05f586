/*
 * Serializable wrapper around a list of MedicalHistoryResponse entries, kept by reference and null
 * until setFormData is called.
 */
package com.galvovex.model;

import com.galvovex.model.Response.MedicalHistoryResponse;

import java.io.Serializable;
import java.util.List;

public class MedicalHistoryFormModel implements Serializable
{
    List<MedicalHistoryResponse>formData;

    public List<MedicalHistoryResponse> getFormData() {
        return formData;
    }

    public void setFormData(List<MedicalHistoryResponse> formData) {
        this.formData = formData;
    }
}
