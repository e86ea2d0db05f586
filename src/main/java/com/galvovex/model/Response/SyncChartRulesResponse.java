/*
 * Holds separate ChartRuleMaster sets for male and female, each with its own general rule and
 * condition list.
 */
package com.galvovex.model.Response;

public class SyncChartRulesResponse {
    ChartRuleMaster male;
    ChartRuleMaster female;

    public ChartRuleMaster getMale() {
        return male;
    }

    public void setMale(ChartRuleMaster male) {
        this.male = male;
    }

    public ChartRuleMaster getFemale() {
        return female;
    }

    public void setFemale(ChartRuleMaster female) {
        this.female = female;
    }
}
