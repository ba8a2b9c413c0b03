/*
 * Shares a link to Facebook and reports the outcome both to the caller and to statistics. start
 * passes the title, description, URL, image URL and a stat tag; onCreate reads them, returns
 * result -2 for type 0 and calls shareToFacebook for type 2. shareToFacebook tries the installed
 * app through a platform intent and falls back to a web feed dialog run by ThirdLoginActivity.
 * Both answer under request code 11000 in onActivityResult, which passes them to
 * handleFacebookResult while shareType is 2. Outcomes end in finishWithResult, which sets the
 * result, reports the status and finishes.
 */
package com.mobile.indiapp.biz.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import app.social.result.FacebookResultParser;
import app.stat2.StatisticsManager;
import app.util2.AppInstallHelper;
import app.util2.LogUtils;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.BaseActivity;
import com.mobile.indiapp.facebook.internal.FacebookException;
import com.mobile.indiapp.facebook.internal.FacebookOperationCanceledException;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.UUID;

public class ThirdShareActivity extends BaseActivity {

    public int shareType;
    public String shareTitle;
    public String shareUrl;
    public String shareImageUrl;
    public String statFrom;
    public String shareDescription;
    public ProgressBar progressBar;

    /**
     * requestResultId is the caller's own request code; finishWithResult answers it with the share
     * type and status.
     */
    public static void start(Activity context, int type, String title, String desc, String url, String imageUrl, int requestResultId, String statF) {
        Intent intent = new Intent();
        intent.setClass(context, ThirdShareActivity.class);
        intent.putExtra("intent_type", type);
        intent.putExtra("intent_title", title);
        intent.putExtra("intent_url", url);
        intent.putExtra("intent_image_url", imageUrl);
        intent.putExtra("intent_stat_f", statF);
        intent.putExtra("intent_description", desc);
        context.startActivityForResult(intent, requestResultId);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareType == 2) {
            handleFacebookResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getIntent()) {
            shareType = getIntent().getIntExtra("intent_type", 0);
            // Missing or null extras become "" rather than null, so the URL encoding in
            // openFeedDialog always gets a string.
            shareTitle = TextUtils.isEmpty(getIntent().getStringExtra("intent_title")) ? "" : getIntent().getStringExtra("intent_title");
            shareUrl = TextUtils.isEmpty(getIntent().getStringExtra("intent_url")) ? "" : getIntent().getStringExtra("intent_url");
            // Unlike the fields above, these keep a null value when the key is present with null;
            // openFeedDialog checks the image URL again.
            shareImageUrl = getIntent().hasExtra("intent_image_url") ? getIntent().getStringExtra("intent_image_url") : "";
            statFrom = getIntent().hasExtra("intent_stat_f") ? getIntent().getStringExtra("intent_stat_f") : "";
            shareDescription = TextUtils.isEmpty(getIntent().getStringExtra("intent_description")) ? "" : getIntent().getStringExtra("intent_description");
        }

        // getIntExtra defaults to 0, so a missing type returns -2 at once; -2 differs from
        // RESULT_OK (-1) and RESULT_CANCELED (0) and is used on every error path below.
        if (shareType == 0) {
            finishWithResult(-2, null);
            return;
        }
        setContentView(R.layout.third_login_activity_layout);

        progressBar = findViewById(R.id.progress_bar);

        // Types other than 2 show only the progress layout and start nothing.
        switch (shareType) {
            case 2:
                shareToFacebook();
                break;
            default:
                break;
        }

    }

    /**
     * Builds a mobile web feed dialog URL with the URL-encoded title, description, link and
     * picture, the app id from resources and a fbconnect redirect, then hands it to
     * ThirdLoginActivity as type 7; its result returns under request code 11000.
     */
    public final void openFeedDialog() {
        StringBuilder feedDialogUrl = new StringBuilder();
        feedDialogUrl.append("https://m.facebook.com/v2.8/dialog/feed?");
        shareImageUrl = TextUtils.isEmpty(shareImageUrl) ? "" : shareImageUrl;
        feedDialogUrl.append("&name=").append(URLEncoder.encode(shareTitle));
        feedDialogUrl.append("&description=").append(URLEncoder.encode(shareDescription));
        feedDialogUrl.append("&app_id=").append(getString(R.string.facebook_app_id));
        feedDialogUrl.append("&link=").append(URLEncoder.encode(shareUrl));
        feedDialogUrl.append("&picture=").append(URLEncoder.encode(shareImageUrl));
        feedDialogUrl.append("&sdk=").append("sdk=android-4.16.1");
        feedDialogUrl.append("&redirect_uri=").append(URLEncoder.encode("fbconnect://success"));
        ThirdLoginActivity.start(this, 7, feedDialogUrl.toString());
    }

    /**
     * Records the result code, for example -1, 0 or -2, as shareStatus under statFrom.
     */
    public final void reportShareStatus(int status) {
        HashMap<String, String> map = new HashMap<>();
        map.put("shareStatus", String.valueOf(status));
        StatisticsManager.getInstance().trackEventWithParams("10010", statFrom, null, map);
    }

    @Override
    public void onBackPressed() {
        // Sets a cancel result and reports it before the default back handling closes the
        // activity.
        finishWithResult(RESULT_CANCELED, null);
        super.onBackPressed();
    }

    /**
     * The native path is tried only when the app is installed; if starting its intent throws, the
     * stack trace is printed and the web dialog is used instead.
     */
    public final void shareToFacebook() {
        if (AppInstallHelper.isPackageInstalled(this, "com.facebook.katana")) {
            try {
                launchFacebookNativeShare();
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        openFeedDialog();
    }

    /**
     * Asks the installed app for its feed dialog through platform protocol extras, with a new
     * random action_id on each call and the link, title, description and image as method args; the
     * answer comes back to onActivityResult under 11000.
     */
    public final void launchFacebookNativeShare() {
        Intent intent = new Intent();
        intent.setAction("com.facebook.platform.PLATFORM_ACTIVITY");
        intent.setPackage("com.facebook.katana");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.facebook.platform.protocol.PROTOCOL_VERSION", 20160327);
        intent.putExtra("com.facebook.platform.protocol.PROTOCOL_ACTION", "com.facebook.platform.action.request.FEED_DIALOG");
        intent.putExtra("com.facebook.platform.extra.APPLICATION_ID", this.getString(R.string.facebook_app_id));

        Bundle bridgeArgs = new Bundle();
        bridgeArgs.putString("action_id", UUID.randomUUID().toString());
        intent.putExtra("com.facebook.platform.protocol.BRIDGE_ARGS", bridgeArgs);

        Bundle methodArgs = new Bundle();
        methodArgs.putBoolean("DATA_FAILURES_FATAL", false);
        methodArgs.putString("LINK", shareUrl);
        methodArgs.putString("TITLE", shareTitle);
        methodArgs.putString("DESCRIPTION", shareDescription);
        methodArgs.putString("IMAGE", shareImageUrl);
        intent.putExtra("com.facebook.platform.protocol.METHOD_ARGS", methodArgs);
        this.startActivityForResult(intent, 11000);
    }

    /**
     * The result intent always carries the share type and the given parcelable, which is null at
     * every call here, and the status is reported before finishing.
     */
    public final void finishWithResult(int resultCode, Parcelable result) {
        Intent dataIntent = new Intent();
        dataIntent.putExtra("intent_result", result);
        dataIntent.putExtra("intent_type", shareType);
        setResult(resultCode, dataIntent);
        LogUtils.logVerbose("doFinish type:" + shareType + "result:" + resultCode);
        reportShareStatus(resultCode);
        finish();
    }

    /**
     * requestCode and resultCode are not read, so the outcome comes only from data. A null intent,
     * which ThirdLoginActivity returns for any result other than OK, gives -2.
     */
    public final void handleFacebookResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            finishWithResult(-2, null);
            return;
        }
        FacebookException facebookException = FacebookResultParser.parseError(FacebookResultParser.getErrorBundle(data));
        if (facebookException != null) {
            // A cancellation error maps to RESULT_CANCELED, and any other error maps to -2.
            if (facebookException instanceof FacebookOperationCanceledException) {
                finishWithResult(RESULT_CANCELED, null);
            } else {
                finishWithResult(-2, null);
            }
            return;
        }
        Bundle bundle = FacebookResultParser.getResultBundle(data);
        if(bundle != null){
            String action = FacebookResultParser.getResultAction(bundle);
            // A missing action or "post" counts as success and shows the progress bar before
            // finishing; "cancel" maps to RESULT_CANCELED and anything else to -2.
            if (action==null||"post".equalsIgnoreCase(action)) {
                progressBar.setVisibility(View.VISIBLE);
                finishWithResult(RESULT_OK, null);
            } else if ("cancel".equalsIgnoreCase(action)) {
                finishWithResult(RESULT_CANCELED, null);
            } else {
                finishWithResult(-2, null);
            }
        }
    }

}
