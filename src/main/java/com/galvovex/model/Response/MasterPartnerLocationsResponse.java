/*
 * Wraps a list of PartnerLocationsResponse entries, read through one getter.
 */
package com.galvovex.model.Response;

import java.util.List;

public class MasterPartnerLocationsResponse {
    private List<PartnerLocationsResponse> collection;

    public List<PartnerLocationsResponse> getCollection() {
        return collection;
    }
}
