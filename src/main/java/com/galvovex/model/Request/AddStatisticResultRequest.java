/*
 * Pairs one child statistic request with one parent statistic request as a single result entry;
 * both start null and are set independently.
 */
package com.galvovex.model.Request;

import com.galvovex.model.AddStatistikParentRequest;

import java.io.Serializable;

/**
 * Java serialization of this object succeeds only if any non-null child or parent value it holds
 * is serializable too.
 */
public class AddStatisticResultRequest implements Serializable {

    private AddStatisticRequest childsResult;

    private AddStatistikParentRequest parentResult;

    public AddStatisticRequest getChildsResult() {
        return childsResult;
    }

    public void setChildsResult(AddStatisticRequest childsResult) {
        this.childsResult = childsResult;
    }

    public AddStatistikParentRequest getParentResult() {
        return parentResult;
    }

    public void setParentResult(AddStatistikParentRequest parentResult) {
        this.parentResult = parentResult;
    }
}
