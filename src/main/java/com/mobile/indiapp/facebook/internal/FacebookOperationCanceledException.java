package com.mobile.indiapp.facebook.internal;

/**
 * The user cancelled the Facebook share or sign-in.
 */
public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
