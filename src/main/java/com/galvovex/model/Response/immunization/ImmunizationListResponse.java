/*
 * One immunization entry read through Gson, with @SerializedName mapping snake_case keys such as
 * date_taken and reminder_at onto camelCase fields. There are no setters, so instances are
 * read-only after parsing.
 */
package com.galvovex.model.Response.immunization;

import com.google.gson.annotations.SerializedName;

public class ImmunizationListResponse {
    private int id;
    @SerializedName("immunization_name")
    private String immunizationName;
    @SerializedName("immunization_type")
    private String immunizationType;
    private String status;
    @SerializedName("date_taken")
    private String dateTaken;
    private String doctor;
    /**
     * The JSON key reminder_at lands in this field and is read through getReminer(). Changing the
     * annotation, not the field name, alters the mapping.
     */
    @SerializedName("reminder_at")
    private String reminer;

    public int getId() {
        return id;
    }

    public String getImmunizationName() {
        return immunizationName;
    }

    public String getImmunizationType() {
        return immunizationType;
    }

    public String getStatus() {
        return status;
    }

    public String getDateTaken() {
        return dateTaken;
    }

    public String getDoctor() {
        return doctor;
    }

    public String getReminer() {
        return reminer;
    }
}
