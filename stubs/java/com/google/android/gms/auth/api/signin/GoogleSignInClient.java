/*
 * Stand-in for Google Play services sign-in (not available here): signs in a local user of this
 * device, kept in the app preferences, instead of a Google account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /** Opens LocalSignInActivity, which answers with the local user. */
    public Intent getSignInIntent() {
        return new Intent(context, LocalSignInActivity.class);
    }

    public Task<Void> signOut() {
        GoogleSignIn.prefs(context).edit().putBoolean(GoogleSignIn.KEY_SIGNED_IN, false).apply();
        return Task.forResult(null);
    }
}
