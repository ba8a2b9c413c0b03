/*
 * Stand-in for Google Play services (not available here): part of a small local replacement that
 * signs in a local user on this device instead of a Google account.
 */
package com.google.android.gms.common;

import android.content.Context;

/** The local sign-in is always there. */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
