/*
 * Stand-in for the Facebook SDK (not available here): part of a small local replacement that signs
 * in a local user of this device instead of a Facebook account.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import java.util.UUID;

/** Signs the local user in and returns at once with its id and name; a link it was given to share is posted. */
public class LocalLoginActivity extends Activity {

    static final String EXTRA_ID = "fb_id";
    static final String EXTRA_NAME = "fb_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("local_facebook_login", MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        Intent result = new Intent().putExtra(EXTRA_ID, id).putExtra(EXTRA_NAME, "Local user (" + Build.MODEL + ")");
        if (getIntent().hasExtra("link")) {
            // opened to share a link (the feed dialog): the local user posts it
            Bundle posted = new Bundle();
            posted.putString("completionGesture", "post");
            result.putExtra("com.facebook.platform.protocol.RESULT_ARGS", posted);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
