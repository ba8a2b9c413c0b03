package com.ixnobex.feature.network.okhttp;

import okhttp3.Headers;

/**
 * A response the server answered with a failure status: its headers, status code and message.
 */
public class NemoRequestException extends Exception {
    public final Headers headers;
    public final int code;

    public NemoRequestException(Headers headers, int code, String message) {
        super(code + " " + message);
        this.headers = headers;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public Headers getHeaders() {
        return headers;
    }
}
