/*
 * Binds SyncPageResponse to VaccineModel, so getCollection() yields List<VaccineModel>.
 */
package com.galvovex.model.Response;

public class SyncMasterVaccineResponse extends SyncPageResponse<VaccineModel> {
}
