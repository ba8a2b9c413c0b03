/*
 * Stand-in for Google Play services sign-in (not available here): signs in a local user of this
 * device, kept in the app preferences, instead of a Google account.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Signs the local user in and returns at once with the account. */
public class LocalSignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount account = GoogleSignIn.localAccount(this);
        GoogleSignIn.prefs(this).edit().putBoolean(GoogleSignIn.KEY_SIGNED_IN, true).apply();
        Intent data = new Intent();
        account.putInto(data);
        setResult(RESULT_OK, data);
        finish();
    }
}
