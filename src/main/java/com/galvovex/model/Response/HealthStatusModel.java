/*
 * Groups health data into three lists of SOAPModel, SyncRecordResponse and AddStatistikResponse
 * entries; Serializable allows Java serialization.
 */
package com.galvovex.model.Response;

import java.io.Serializable;
import java.util.List;

public class HealthStatusModel implements Serializable {
    /**
     * Each list is returned as held and reads null when absent.
     */
    private List<SOAPModel> soaps;
    private List<SyncRecordResponse> records;
    private List<AddStatistikResponse> statistics;

    public List<SOAPModel> getSoaps() {
        return soaps;
    }

    public List<SyncRecordResponse> getRecords() {
        return records;
    }

    public List<AddStatistikResponse> getStatistics() {
        return statistics;
    }
}
