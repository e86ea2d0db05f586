/*
 * Holds one int per data category: medications, records, events, doctors, drug list, chart info,
 * delayed responses, statistics, medical history, allergies, vaccines, the medical history
 * question master, and offline and online consultations and appointments. Each is a plain field
 * with its own getter and setter, and none is computed or checked here. An instance reaches
 * callers as the available field of SyncStatusResponse.
 */
package com.galvovex.model.Response;

public class SyncAvaibleResponse {
    /**
     * Every counter is a primitive int, so a category never assigned reads as 0 rather than null,
     * and a caller cannot tell a missing value from a real zero.
     */
    int medications;
    int records;
    int events;
    int doctors;
    int drugs_list;
    int chart_info;
    int delayed_responses;
    int statistics;
    int medical_history;
    int allergies;
    int vaccines;
    /**
     * Kept as a separate counter from medical_history; the two are set and read independently.
     */
    int medical_history_question_master;
    /**
     * The four consultation counters are distinct fields, so offline and online, appointments and
     * consultations, are each read through their own getter with no combined total provided.
     */
    int offline_consultation_appointments;
    int offline_consultations;
    int online_consultation_appointments;
    int online_consultations;

    public int getOnline_consultation_appointments() {
        return online_consultation_appointments;
    }

    public void setOnline_consultation_appointments(int online_consultation_appointments) {
        this.online_consultation_appointments = online_consultation_appointments;
    }

    public int getOffline_consultations() {
        return offline_consultations;
    }

    public void setOffline_consultations(int offline_consultations) {
        this.offline_consultations = offline_consultations;
    }

    public int getOnline_consultations() {
        return online_consultations;
    }

    public void setOnline_consultations(int online_consultations) {
        this.online_consultations = online_consultations;
    }

    public int getOffline_consultation_appointments() {
        return offline_consultation_appointments;
    }

    public void setOffline_consultation_appointments(int offline_consultation_appointments) {
        this.offline_consultation_appointments = offline_consultation_appointments;
    }

    public int getMedical_history_question_master() {
        return medical_history_question_master;
    }

    public void setMedical_history_question_master(int medical_history_question_master) {
        this.medical_history_question_master = medical_history_question_master;
    }

    /**
     * Getters return the stored int directly, and setters accept any value, including negatives,
     * without range checks.
     */
    public int getMedications() {
        return medications;
    }

    public void setMedications(int medications) {
        this.medications = medications;
    }

    public int getRecords() {
        return records;
    }

    public void setRecords(int records) {
        this.records = records;
    }

    public int getEvents() {
        return events;
    }

    public void setEvents(int events) {
        this.events = events;
    }

    public int getDoctors() {
        return doctors;
    }

    public void setDoctors(int doctors) {
        this.doctors = doctors;
    }

    public int getDrugs_list() {
        return drugs_list;
    }

    public void setDrugs_list(int drugs_list) {
        this.drugs_list = drugs_list;
    }

    public int getChart_info() {
        return chart_info;
    }

    public void setChart_info(int chart_info) {
        this.chart_info = chart_info;
    }

    public int getDelayed_responses() {
        return delayed_responses;
    }

    public void setDelayed_responses(int delayed_responses) {
        this.delayed_responses = delayed_responses;
    }

    public int getStatistics() {
        return statistics;
    }

    public void setStatistics(int statistics) {
        this.statistics = statistics;
    }

    public int getMedical_history() {
        return medical_history;
    }

    public void setMedical_history(int medical_history) {
        this.medical_history = medical_history;
    }

    public int getAllergies() {
        return allergies;
    }

    public void setAllergies(int allergies) {
        this.allergies = allergies;
    }

    public int getVaccines() {
        return vaccines;
    }

    public void setVaccines(int vaccines) {
        this.vaccines = vaccines;
    }
}
