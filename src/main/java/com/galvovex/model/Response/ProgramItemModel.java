/*
 * Read-only description of a program: an id, an optional clinic id, a name, description and
 * author, repeat text, an optional duration and schedule strings.
 */
package com.galvovex.model.Response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProgramItemModel {
    private int id;
    /**
     * Gson maps the JSON key clinic_id onto this camel-case field, and without the annotation Gson
     * would look for clinicId instead.
     */
    @SerializedName("clinic_id")
    private Integer clinicId;
    private String name;
    private String description;
    private String author;
    private String repeat;
    private Integer duration;
    private List<String> schedules;

    public int getId() {
        return id;
    }

    public Integer getClinicId() {
        return clinicId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthor() {
        return author;
    }

    public String getRepeat() {
        return repeat;
    }

    public Integer getDuration() {
        return duration;
    }

    public List<String> getSchedules() {
        return schedules;
    }
}
