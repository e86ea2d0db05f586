/*
 * Groups VaccineEntity items under a category name and a categoryTranslation string. The list is
 * stored and returned by reference, so edits through getVaccineList change this model, and it is
 * null until setVaccineList is called.
 */
package com.galvovex.model;

import com.galvovex.entities.VaccineEntity;
import java.util.List;

public class VaccineCategoryModel {
    private String categoryName;
    private String categoryTranslation;
    private List<VaccineEntity> vaccineList;

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryTranslation(String categoryTranslation) {
        this.categoryTranslation = categoryTranslation;
    }

    public List<VaccineEntity> getVaccineList() {
        return vaccineList;
    }

    public void setVaccineList(List<VaccineEntity> vaccineList) {
        this.vaccineList = vaccineList;
    }
}
