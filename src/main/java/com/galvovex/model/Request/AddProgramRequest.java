/*
 * Starts a program for a profile on a given start date. program_id is an Integer and may be left
 * null, while profile_id is an int that defaults to 0.
 */
package com.galvovex.model.Request;

public class AddProgramRequest {
    private Integer program_id;
    private int profile_id;
    private String start_date;

    public void setProgram_id(Integer program_id) {
        this.program_id = program_id;
    }

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }
}
