/*
 * Stand-in for Google Play services sign-in (not available here): signs in a local user of this
 * device, kept in the app preferences, instead of a Google account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class GoogleSignIn {

    static final String KEY_SIGNED_IN = "signed_in";
    private static final String KEY_ID = "id";
    /** What sign-in answers when the user backed out (as the real service does). */
    static final int SIGN_IN_CANCELLED = 12501;

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("local_google_sign_in", Context.MODE_PRIVATE);
    }

    /** The local user of this device: a lasting id made at first use. */
    static GoogleSignInAccount localAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return new GoogleSignInAccount(id, null, "Local user (" + Build.MODEL + ")");
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return prefs(context).getBoolean(KEY_SIGNED_IN, false) ? localAccount(context) : null;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = GoogleSignInAccount.fromIntent(data);
        if (account == null) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        return Task.forResult(account);
    }

}
