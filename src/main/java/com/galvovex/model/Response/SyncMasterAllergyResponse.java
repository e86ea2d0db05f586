/*
 * Binds SyncPageResponse to AllergyModel, so getCollection() yields List<AllergyModel>.
 */
package com.galvovex.model.Response;

public class SyncMasterAllergyResponse extends SyncPageResponse<AllergyModel> {
}
