/*
 * Carries the static RunTime.debug flag across activity recreation: onSaveInstanceState writes it
 * into the bundle under a fixed key, and onRestoreInstanceState reads it back and reinitializes
 * the LoginHandler with it.
 */
package com.belsanex.login.base;

import android.os.Bundle;

import app.base.core.service.locator.ServiceLocator;
import app.login2.LoginHandler;

import com.mobile.indiapp.activity.BaseActivity;

public class BaseSaveInfoActivity extends BaseActivity {


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // The flag falls back to false when the key is absent from the bundle.
            RunTime.debug = savedInstanceState.getBoolean("__is_debug__", false);
            ServiceLocator.get(LoginHandler.class).initialize(getApplicationContext(), RunTime.debug);
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("__is_debug__", RunTime.debug);
        super.onSaveInstanceState(outState);
    }


}
