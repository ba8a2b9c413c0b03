/*
 * A checked exception that only passes a message to its superclass.
 */
package com.meituan.android.walle;

public class SignatureNotFoundException extends Exception {
    public SignatureNotFoundException(String msg) {
        super(msg);
    }
}
