// Stand-in for Google Fit HistoryClient (not served): no fitness store here, so every read answers with no data.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public class HistoryClient {

    HistoryClient() {
    }

    /**
     * Returns an already-completed task and ignores the request; Google Fit answers
     * asynchronously.
     */
    public Task<DataReadResponse> readData(DataReadRequest request) {
        return Tasks.forResult(new DataReadResponse(Collections.<Bucket>emptyList(), Collections.<DataSet>emptyList()));
    }

    public Task<DataSet> readDailyTotal(DataType dataType) {
        return Tasks.forResult(new DataSet(Collections.<DataPoint>emptyList()));
    }
}
