/*
 * Stand-in for Google Play services sign-in (not available here): signs in a local user of this
 * device, kept in the app preferences, instead of a Google account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

public class GoogleSignInAccount {

    static final String EXTRA_ID = "gsi_id";
    static final String EXTRA_EMAIL = "gsi_email";
    static final String EXTRA_NAME = "gsi_name";

    private final String id;
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    static GoogleSignInAccount fromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return null;
        }
        return new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_NAME));
    }

    void putInto(Intent data) {
        data.putExtra(EXTRA_ID, id).putExtra(EXTRA_EMAIL, email).putExtra(EXTRA_NAME, displayName);
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The local user has no photo. */
    public Uri getPhotoUrl() {
        return null;
    }
}
