/*
 * Holds an error code and message, set at construction, though both fields stay public and
 * writable.
 */
package com.ixnobex.feature.ad.mediator.publish;

/**
 * A failed mediator step: code and message.
 */
public class AdError {
    public int errorCode;
    public String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
