/*
 * Groups immunization entries into one list per vaccine: thirteen read-only lists of
 * ImmunizationListResponse. A list whose key is missing from the input stays null rather than
 * empty, so check each one before iterating.
 */
package com.galvovex.model.Response.immunization;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ImmunizationsResponse {
    /**
     * Entries keep the order they had in the input array.
     */
    private List<ImmunizationListResponse> bcg;
    private List<ImmunizationListResponse> campak;
    private List<ImmunizationListResponse> dtp;
    @SerializedName("hepatitis_a")
    private List<ImmunizationListResponse> hepatitisA;
    @SerializedName("hepatitis_b")
    private List<ImmunizationListResponse> hepatitisB;
    private List<ImmunizationListResponse> hib;
    private List<ImmunizationListResponse> mmr;
    private List<ImmunizationListResponse> pcv;
    private List<ImmunizationListResponse> polio;
    private List<ImmunizationListResponse> rotavirus;
    private List<ImmunizationListResponse> tifoid;
    private List<ImmunizationListResponse> varisela;
    private List<ImmunizationListResponse> hpv;

    public List<ImmunizationListResponse> getBcg() {
        return bcg;
    }

    public List<ImmunizationListResponse> getCampak() {
        return campak;
    }

    public List<ImmunizationListResponse> getDtp() {
        return dtp;
    }

    public List<ImmunizationListResponse> getHepatitisA() {
        return hepatitisA;
    }

    public List<ImmunizationListResponse> getHepatitisB() {
        return hepatitisB;
    }

    public List<ImmunizationListResponse> getHib() {
        return hib;
    }

    public List<ImmunizationListResponse> getMmr() {
        return mmr;
    }

    public List<ImmunizationListResponse> getPcv() {
        return pcv;
    }

    public List<ImmunizationListResponse> getPolio() {
        return polio;
    }

    public List<ImmunizationListResponse> getRotavirus() {
        return rotavirus;
    }

    public List<ImmunizationListResponse> getTifoid() {
        return tifoid;
    }

    public List<ImmunizationListResponse> getVarisela() {
        return varisela;
    }

    public List<ImmunizationListResponse> getHpv() {
        return hpv;
    }
}
