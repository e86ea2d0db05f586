/*
 * Holds per-category sync markers plus an app version, all as package-private Strings with
 * matching getters and setters. Every value starts null, and nothing here parses or compares them,
 * so their format is whatever callers store. Fields and accessors are interleaved rather than
 * grouped. A new category needs its field, getter and setter added together to be reachable from
 * outside the package.
 */
package com.galvovex.model.Request;

public class SyncStatusRequest {
    /**
     * These are the records and events markers; their accessors sit near the end of the class.
     */
    String last_sync_records;
    String last_sync_events;

    /**
     * Returns the online consultation appointments marker, which is separate from the plain online
     * consultation marker.
     */
    public String getLast_sync_online_consultation_appointments() {
        return last_sync_online_consultation_appointments;
    }

    public void setLast_sync_online_consultation_appointments(String last_sync_online_consultation_appointments) {
        this.last_sync_online_consultation_appointments = last_sync_online_consultation_appointments;
    }

    public String getLast_sync_offline_consultation() {
        return last_sync_offline_consultation;
    }

    public void setLast_sync_offline_consultation(String last_sync_offline_consultation) {
        this.last_sync_offline_consultation = last_sync_offline_consultation;
    }

    public String getLast_sync_online_consultation() {
        return last_sync_online_consultation;
    }

    public void setLast_sync_online_consultation(String last_sync_online_consultation) {
        this.last_sync_online_consultation = last_sync_online_consultation;
    }

    public String getLast_sync_offline_consultation_appointments() {
        return last_sync_offline_consultation_appointments;
    }

    public void setLast_sync_offline_consultation_appointments(String last_sync_offline_consultation_appointments) {
        this.last_sync_offline_consultation_appointments = last_sync_offline_consultation_appointments;
    }

    /**
     * Consultation markers come in four variants, online and offline, each with and without
     * appointments. Each variant has its own accessor pair, so setting one never changes another.
     */
    String last_sync_online_consultation;
    String last_sync_offline_consultation;
    String last_sync_online_consultation_appointments;
    String last_sync_offline_consultation_appointments;

    /**
     * These are the delayed responses, doctors and chart info markers; their accessors come after
     * the statistics and app version section.
     */
    String last_sync_delayed_responses;
    String last_sync_doctors;
    String last_sync_chart_info;

    /**
     * The drugs list marker is read and written by the last accessor pair in the class.
     */
    String last_sync_drugs_list;

    public String getLast_sync_vaccines() {
        return last_sync_vaccines;
    }

    public void setLast_sync_vaccines(String last_sync_vaccines) {
        this.last_sync_vaccines = last_sync_vaccines;
    }

    /**
     * The vaccines marker is declared right after its own accessors.
     */
    String last_sync_vaccines;

    public String getLast_sync_allergies() {
        return last_sync_allergies;
    }

    public void setLast_sync_allergies(String last_sync_allergies) {
        this.last_sync_allergies = last_sync_allergies;
    }

    String last_sync_allergies;

    public String getLast_sync_medical_history() {
        return last_sync_medical_history;
    }

    public void setLast_sync_medical_history(String last_sync_medical_history) {
        this.last_sync_medical_history = last_sync_medical_history;
    }

    /**
     * The medical history marker and the question master marker are separate fields, so updating
     * one leaves the other's value as it was.
     */
    String last_sync_medical_history;

    public String getLast_sync_medical_history_question_master() {
        return last_sync_medical_history_question_master;
    }

    public void setLast_sync_medical_history_question_master(String last_sync_medical_history_question_master) {
        this.last_sync_medical_history_question_master = last_sync_medical_history_question_master;
    }

    String last_sync_medical_history_question_master;

    public String getLast_sync_medications() {
        return last_sync_medications;
    }

    public void setLast_sync_medications(String last_sync_medications) {
        this.last_sync_medications = last_sync_medications;
    }

    String last_sync_medications;
    String last_sync_statistics;
    /**
     * app_version is the only field here without the last_sync_ prefix, and like the others it is
     * a String with no format check.
     */
    String app_version;

    public String getLast_sync_statistics() {
        return last_sync_statistics;
    }

    public void setLast_sync_statistics(String last_sync_statistics) {
        this.last_sync_statistics = last_sync_statistics;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getLast_sync_records() {
        return last_sync_records;
    }

    public void setLast_sync_records(String last_sync_records) {
        this.last_sync_records = last_sync_records;
    }

    public String getLast_sync_events() {
        return last_sync_events;
    }

    public void setLast_sync_events(String last_sync_events) {
        this.last_sync_events = last_sync_events;
    }

    public String getLast_sync_delayed_responses() {
        return last_sync_delayed_responses;
    }

    public void setLast_sync_delayed_responses(String last_sync_delayed_responses) {
        this.last_sync_delayed_responses = last_sync_delayed_responses;
    }

    public String getLast_sync_doctors() {
        return last_sync_doctors;
    }

    public void setLast_sync_doctors(String last_sync_doctors) {
        this.last_sync_doctors = last_sync_doctors;
    }

    public String getLast_sync_chart_info() {
        return last_sync_chart_info;
    }

    public void setLast_sync_chart_info(String last_sync_chart_info) {
        this.last_sync_chart_info = last_sync_chart_info;
    }

    public String getLast_sync_drugs_list() {
        return last_sync_drugs_list;
    }

    public void setLast_sync_drugs_list(String last_sync_drugs_list) {
        this.last_sync_drugs_list = last_sync_drugs_list;
    }
}
