package com.prinerel.net;

import app.network.StatusCodes;

/**
 * The envelope of the app store api's Retrofit answers: status code, message and data. errorCode
 * carries the HTTP status when the request itself failed.
 */
public class ResponseEntity<T> {
    public int code;
    public String msg;
    public T data;
    public int errorCode;
    public Batch batch;
    /** Set by the view models when the answer came from the cache rather than the network. */
    public transient boolean fromCache;

    /** The batch the answer belongs to; its id is handed on to the apps it lists. */
    public static class Batch {
        public String id;
    }

    public boolean isSuccess() {
        return StatusCodes.isOkCode(code);
    }

    public static <T> ResponseEntity<T> failure() {
        ResponseEntity<T> entity = new ResponseEntity<>();
        entity.code = -1;
        return entity;
    }
}
