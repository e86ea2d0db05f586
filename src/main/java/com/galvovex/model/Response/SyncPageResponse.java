package com.galvovex.model.Response;

import java.util.List;

/**
 * Generic page of synced items: the typed collection plus paging flags and counts, with T fixed by
 * each subclass. Unset values read as follows: counts 0, last_page false and collection null.
 */
public class SyncPageResponse<T> {
    private List<T> collection;
    private boolean last_page;
    private int total_pages;
    private int current_page;

    public List<T> getCollection() {
        return collection;
    }

    public boolean isLast_page() {
        return last_page;
    }

    public int getTotal_pages() {
        return total_pages;
    }

    public int getCurrent_page() {
        return current_page;
    }
}
