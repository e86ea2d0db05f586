/*
 * Groups one general ChartRuleObject with a list of condition ChartRuleObjects; nothing here
 * chooses between them, so callers read both.
 */
package com.galvovex.model.Response;

import java.util.List;

public class ChartRuleMaster {
    ChartRuleObject general;
    List<ChartRuleObject> conditions;

    public ChartRuleObject getGeneral() {
        return general;
    }

    public void setGeneral(ChartRuleObject general) {
        this.general = general;
    }

    public List<ChartRuleObject> getConditions() {
        return conditions;
    }

    public void setConditions(List<ChartRuleObject> conditions) {
        this.conditions = conditions;
    }
}
