/*
 * Wraps a list of AllergyModel entries, null when absent.
 */
package com.galvovex.model.Response;

import java.util.List;

public class DeleteAllergyResponse {
    private List<AllergyModel> allergies;

    public List<AllergyModel> getAllergies() {
        return allergies;
    }
}
