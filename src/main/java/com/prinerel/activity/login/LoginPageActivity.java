package com.prinerel.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.base.core.service.locator.ServiceLocator;
import app.login2.LoginHandler;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.BaseActivity;
import com.prinerel.fragment.login.LoginFragment;

/**
 * The login page (LoginFragment) that the user centre's avatar and name open: the profile with logout when signed
 * in, the sign-in button when not. The sign-in screen it starts answers here, and goes on to the login handler.
 */
public class LoginPageActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginPageActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_contain_container);
        replaceFragment(R.id.layout_contain_container, LoginFragment.Companion.newInstance(), getIntent());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ServiceLocator.get(LoginHandler.class).onActivityResult(requestCode, resultCode, data);
    }
}
