package com.ixnobex.library.base.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the ad and mediation servers: status (1 = success), message and data.
 */
public class BaseRequestEntity<T> {
    @SerializedName("status")
    public int status;
    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    public T data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
