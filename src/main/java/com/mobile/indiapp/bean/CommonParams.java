package com.mobile.indiapp.bean;

/**
 * Parameters the server sends once for a whole list reply (its batch id), handed to every item built
 * from that reply.
 */
public class CommonParams {

    public String batchId;

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }
}
