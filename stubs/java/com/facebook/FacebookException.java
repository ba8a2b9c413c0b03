/*
 * Stand-in for the Facebook SDK (not available here): part of a small local replacement that signs
 * in a local user of this device instead of a Facebook account.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
