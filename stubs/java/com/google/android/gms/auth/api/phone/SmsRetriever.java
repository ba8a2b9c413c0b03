/*
 * Stand-in for Google Play services (not available here): part of a small local replacement that
 * signs in a local user on this device instead of a Google account.
 */
package com.google.android.gms.auth.api.phone;

import android.content.Context;

import com.google.android.gms.tasks.Task;

/**
 * SMS consent: the broadcast names of the SMS retriever. Nothing here reads the device's
 * messages, so a started consent just waits; the user types the code.
 */
public class SmsRetriever {

    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_CONSENT_INTENT = "com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT";
    public static final String SEND_PERMISSION = "com.google.android.gms.auth.api.phone.permission.SEND";

    public static Client getClient(Context context) {
        return new Client();
    }

    public static class Client {
        public Task<Void> startSmsUserConsent(String senderPhoneNumber) {
            return Task.forResult(null);
        }
    }
}
