/*
 * Stores day, start, end and status fields with no accessors, so only reflection can read them
 * from outside.
 */
package com.galvovex.model.Response;

public class SchedulePracticeLocation {
    private int partner_id;
    private String schedulable_type;
    private int day;
    private String name_of_the_day;
    private String start;
    private String end;
    private String resource_status;
}
