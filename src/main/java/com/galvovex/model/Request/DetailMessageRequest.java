/*
 * Holds two int ids for a message-detail query; both read as 0 until set and are package-private,
 * so the package can assign them directly.
 */
package com.galvovex.model.Request;

public class DetailMessageRequest {
    int masterId;
    int smallesId;

    public int getMasterId() {
        return masterId;
    }

    public void setMasterId(int masterId) {
        this.masterId = masterId;
    }

    public int getSmallesId() {
        return smallesId;
    }

    public void setSmallesId(int smallesId) {
        this.smallesId = smallesId;
    }
}
