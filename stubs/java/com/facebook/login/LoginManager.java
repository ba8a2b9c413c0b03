/*
 * Stand-in for the Facebook SDK (not available here): part of a small local replacement that signs
 * in a local user of this device instead of a Facebook account.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;
import java.util.HashSet;

public class LoginManager {

    /** Request code of the sign-in screen (the one the SDK uses for login). */
    public static final int REQUEST_CODE = 64206;

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private Collection<String> permissions;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The behavior is stored but never read here, while the real SDK uses it to choose how the
     * login dialog opens.
     */
    public void setLoginBehavior(LoginBehavior behavior) {
        this.loginBehavior = behavior;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((ResultHandler) callbackManager).callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        this.permissions = permissions;
        activity.startActivityForResult(new Intent(activity, LocalLoginActivity.class), REQUEST_CODE);
    }

    /**
     * Only the current profile is cleared here; the real SDK also clears the current access token.
     */
    public void logOut() {
        Profile.setCurrentProfile(null);
    }

    /** The CallbackManager made by CallbackManager.Factory. */
    public static class ResultHandler implements CallbackManager {
        FacebookCallback<LoginResult> callback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE) {
                return false;
            }
            if (callback == null) {
                return true;
            }
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (data == null || data.getStringExtra(LocalLoginActivity.EXTRA_ID) == null) {
                callback.onError(new FacebookException("no user in the sign-in result"));
            } else {
                String id = data.getStringExtra(LocalLoginActivity.EXTRA_ID);
                Profile.setCurrentProfile(new Profile(id, data.getStringExtra(LocalLoginActivity.EXTRA_NAME), null));
                Collection<String> granted = INSTANCE.permissions;
                // Every requested permission is reported as granted, while the real SDK reports
                // those the user actually granted.
                callback.onSuccess(new LoginResult(id, granted == null ? new HashSet<String>() : new HashSet<>(granted)));
            }
            return true;
        }
    }
}
