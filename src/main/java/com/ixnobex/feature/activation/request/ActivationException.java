/*
 * Checked exception built from an error code and a message.
 */
package com.ixnobex.feature.activation.request;

public class ActivationException extends Exception{

    public ActivationException(int errCode, String msg) {
        super(msg);
    }
}
