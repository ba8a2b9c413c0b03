package app.social.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.login.LocalLoginActivity;

/**
 * Opens the Facebook sign-in for a result; the link to share after it goes along in the params
 * ("link").
 */
public class FacebookLoginLauncher {

    public void startLogin(Activity activity, Bundle params, int requestCode, String url) {
        Bundle extras = params != null ? params : new Bundle();
        extras.putString("link", url);
        Intent intent = new Intent(activity, LocalLoginActivity.class);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, requestCode);
    }
}
