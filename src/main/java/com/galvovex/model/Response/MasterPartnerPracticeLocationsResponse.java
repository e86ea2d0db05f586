/*
 * Wraps PartnerPracticeLocationsResponse entries in an ArrayList and exposes that concrete type
 * through its getter.
 */
package com.galvovex.model.Response;

import java.util.ArrayList;

public class MasterPartnerPracticeLocationsResponse {
    private ArrayList<PartnerPracticeLocationsResponse> collection;

    public ArrayList<PartnerPracticeLocationsResponse> getCollection() {
        return collection;
    }
}
