/*
 * Stand-in for the Facebook SDK (not available here): part of a small local replacement that signs
 * in a local user of this device instead of a Facebook account.
 */
package com.facebook;

import android.content.Intent;

/** Hands the result of the sign-in screen to the callback registered with LoginManager. */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new com.facebook.login.LoginManager.ResultHandler();
        }
    }
}
