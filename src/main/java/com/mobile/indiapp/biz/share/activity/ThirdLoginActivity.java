/*
 * Runs one third-party login step for a caller and passes its result back. start opens the
 * activity with a type and URL under request code 11000. onCreate closes at once for type 0; for
 * type 7 with a non-empty URL it sets up the Facebook layer when needed and starts
 * FacebookLoginLauncher with the same code. The result comes back through onActivityResult or
 * onLoginResult and is handed to the caller before finishing.
 */
package com.mobile.indiapp.biz.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import app.social.FacebookSetup;
import app.social.login.FacebookLoginLauncher;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.BaseActivity;
import com.mobile.indiapp.common.NineAppsApplication;

public class ThirdLoginActivity extends BaseActivity {

    public int loginType;
    public String shareUrl;
    public ProgressBar progressBar;

    public static void start(Activity context, int type, String url) {
        Intent intent = new Intent();
        intent.setClass(context, ThirdLoginActivity.class);
        intent.putExtra("intent_type", type);
        intent.putExtra("intent_share_url", url);
        context.startActivityForResult(intent, 11000);
    }


    /**
     * For 11000 the data is forwarded only on RESULT_OK, and any other result code goes back with
     * null data; any other request code finishes without setting a result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 11000:
                if (RESULT_OK == resultCode) {
                    setResult(resultCode, data);
                } else {
                    setResult(resultCode, null);
                }
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getIntent()) {
            loginType = getIntent().getIntExtra("intent_type", 0);
            shareUrl = getIntent().getStringExtra("intent_share_url");
        }
        // getIntExtra defaults to 0, so a missing type also closes the activity before any layout
        // is set.
        if (loginType == 0) {
            finish();
            return;
        }
        setContentView(R.layout.third_login_activity_layout);
        progressBar = findViewById(R.id.progress_bar);
        switch (loginType) {
            case 7:
                if (TextUtils.isEmpty(shareUrl)) {
                    finish();
                    return;
                }
                if (!FacebookSetup.isInitialized()) {
                    FacebookSetup.init(NineAppsApplication.getContext());
                }
                FacebookLoginLauncher mLoginLauncher = new FacebookLoginLauncher();
                mLoginLauncher.startLogin(this, new Bundle(), 11000, shareUrl);
                break;
            default:
                break;
        }
    }

    /**
     * Forwards to onActivityResult, which calls finish, and then shows the progress bar while the
     * activity closes.
     */
    public void onLoginResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
        progressBar.setVisibility(View.VISIBLE);
    }
}
