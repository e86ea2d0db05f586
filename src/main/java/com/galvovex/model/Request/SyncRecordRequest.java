/*
 * Holds paging and sync options for a record sync; SyncStatisticRequest inherits all four fields.
 */
package com.galvovex.model.Request;

public class SyncRecordRequest {
    /**
     * Page size and page number are Strings, so they stay null, not 0, when unset.
     */
    private String per_page;
    private String page;
    private String last_sync;
    private boolean clear_cache;

    public void setPer_page(String per_page) {
        this.per_page = per_page;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getLast_sync() {
        return last_sync;
    }

    public void setLast_sync(String last_sync) {
        this.last_sync = last_sync;
    }

    public void setClear_cache(boolean clear_cache) {
        this.clear_cache = clear_cache;
    }
}
