/*
 * Stand-in for Google Play services (not available here): part of a small local replacement that
 * signs in a local user on this device instead of a Google account.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final int statusCode;

    public ApiException(int statusCode) {
        super(String.valueOf(statusCode));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
