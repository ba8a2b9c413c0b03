/*
 * Starts a Facebook login as soon as it is created. It makes a CallbackManager, gets the login
 * handler of type 1, casts it to FacebookLogin and gives it the manager, then calls login.
 * Activity results are forwarded to the same manager.
 */
package com.prinerel.user;

import android.content.Intent;
import android.os.Bundle;

import app.login.FacebookLogin;
import app.login.LoginHandler;

import com.facebook.CallbackManager;

import com.mobile.indiapp.activity.BaseActivity;

public class LoginActivity extends BaseActivity {
    public CallbackManager callbackManager;
    public LoginHandler loginProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        // create(1) must return a FacebookLogin, or the cast on the next line throws
        // ClassCastException.
        loginProvider = LoginHandler.create(1);
        ((FacebookLogin) loginProvider).setCallbackManager(callbackManager);
        loginProvider.login(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here lets the Facebook SDK deliver the login result through the manager given
        // to the handler in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
