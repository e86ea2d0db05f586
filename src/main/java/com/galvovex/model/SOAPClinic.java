/*
 * Read-only clinical note split into subjective, objective, assessment and plan text. It also
 * holds code lists for subjective, assessment and plan, and a list of SOAPMedicationModel items.
 * Lists are returned as stored and are null when absent.
 */
package com.galvovex.model;

import java.util.List;

public class SOAPClinic {
    private String subjective;
    private String objective;
    private String assessment;
    private String plan;
    /**
     * Each code list is a plain list of strings; no code is validated here.
     */
    private List<String> icpc_subjective;
    private List<String> icpc_assessment;
    private List<String> icpc_plan;
    private List<SOAPMedicationModel> medications;

    public String getSubjective() {
        return subjective;
    }

    public String getObjective() {
        return objective;
    }

    public String getAssessment() {
        return assessment;
    }

    public String getPlan() {
        return plan;
    }

    public List<String> getIcpc_subjective() {
        return icpc_subjective;
    }

    public List<String> getIcpc_assessment() {
        return icpc_assessment;
    }

    public List<String> getIcpc_plan() {
        return icpc_plan;
    }

    public List<SOAPMedicationModel> getMedications() {
        return medications;
    }
}
