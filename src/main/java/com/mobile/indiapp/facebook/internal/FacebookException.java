package com.mobile.indiapp.facebook.internal;

/**
 * An error a Facebook share or sign-in returned.
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
