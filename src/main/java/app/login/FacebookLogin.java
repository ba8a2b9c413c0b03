/*
 * Starts an SDK login flow from an Activity and reports its outcome only through log lines. A
 * caller sets the CallbackManager, then calls login. Results arrive in onSuccess, onCancel or
 * onError once the Activity forwards its activity result to that same manager.
 */
package app.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import app.util2.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FacebookLogin extends LoginHandler implements FacebookCallback<LoginResult> {
    /**
     * Must be set before login, because registerCallback binds this handler to whatever manager
     * this field holds at that moment.
     */
    public CallbackManager callbackManager;

    public static FacebookLogin create() {
        return new FacebookLogin();
    }

    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }

    @Override
    public void login(Activity from) {
        // Clears any existing session so that each call starts a fresh login instead of reusing
        // the previous one.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().registerCallback(callbackManager, this);

        // The empty list means the login asks for no extra read permissions.
        List<String> list = new ArrayList<>();
        LoginManager.getInstance().logInWithReadPermissions(from, list);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        LogUtils.logInfo("login", "facebook login suc " + loginResult);
    }

    @Override
    public void onCancel() {
        LogUtils.logInfo("login", "facebook login cancel");
    }

    @Override
    public void onError(FacebookException error) {
        LogUtils.logInfo("login", "facebook login error " + error);
    }
}
