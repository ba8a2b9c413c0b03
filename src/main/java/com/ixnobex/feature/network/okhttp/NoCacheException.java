/*
 * Signals that a request limited to cached data found no local copy.
 */
package com.ixnobex.feature.network.okhttp;

import java.io.IOException;

public class NoCacheException extends IOException {
    public NoCacheException(String message) { super(message); }
}
