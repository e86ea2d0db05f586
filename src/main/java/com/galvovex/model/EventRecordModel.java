/*
 * Serializable wrapper around a list of SyncRecordResponse items, stored and returned by
 * reference; the list is null until setData is called.
 */
package com.galvovex.model;

import com.galvovex.model.Response.SyncRecordResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class EventRecordModel implements Serializable
{
    ArrayList<SyncRecordResponse>data;

    public ArrayList<SyncRecordResponse> getData() {
        return data;
    }

    public void setData(ArrayList<SyncRecordResponse> data) {
        this.data = data;
    }
}
