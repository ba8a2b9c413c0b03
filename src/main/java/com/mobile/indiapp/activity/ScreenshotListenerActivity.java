/*
 * Shows a share prompt and shares content fetched by a FansShareRequest. onCreate starts a
 * background fetch and a 2000 ms timer, and the close button does nothing until the timer fires. A
 * tap on the share panel shares at once if data has arrived; otherwise it starts a new request
 * under a progress dialog and shares when onResponseSuccess delivers the data. isRequesting
 * separates that user-started request from the background fetch, whose result is only stored.
 */
package com.mobile.indiapp.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import app.net.BaseRequest;
import app.net.request.FansShareRequest;
import share.param.ShareHelper;
import app.stat2.StatisticsManager;
import app.util2.ProgressDialogs;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.NineNineShareBean;
import com.mobile.indiapp.common.BaseApplication;

public class ScreenshotListenerActivity extends BaseActivity
        implements View.OnClickListener, BaseRequest.Callback {
    public NineNineShareBean shareBean;
    public ProgressDialog progressDialog;
    /**
     * True only while a request started by a tap on the share panel is pending; it also blocks
     * duplicate requests from repeated taps.
     */
    public boolean isRequesting = false;
    /**
     * Set by timeoutRunnable 2000 ms after onCreate; close taps are ignored until then.
     */
    public boolean isTimeoutPassed = false;
    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            isTimeoutPassed = true;
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.setContentView(R.layout.activity_share_listener);
        findViewById(R.id.close_button).setOnClickListener(this);
        findViewById(R.id.share_button_container).setOnClickListener(this);
        findViewById(R.id.share_pannel).setOnClickListener(this);

        // The background fetch starts with isRequesting false, so its response is only cached in
        // shareBean.
        loadShareData();
        isRequesting = false;
        isTimeoutPassed = false;

        BaseApplication.postDelayed(timeoutRunnable, 2000);

        StatisticsManager.getInstance().logEvent("10010", " 144_1_0_0_0");
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.close_button) {
            if (isTimeoutPassed) {
                finish();
            }

        } else if (i == R.id.share_pannel) {
            if (shareBean == null) {
                // While a tapped request is pending, further taps do nothing.
                if (!isRequesting) {
                    isRequesting = true;
                    showProgressDialog();
                    loadShareData();
                }

            } else {
                share(shareBean);
            }
            StatisticsManager.getInstance().logEvent("10001", "144_2_0_0_1");
        }
    }

    @Override
    public void onResponseSuccess(Object response, Object extra, boolean hasCache) {
        // Only a FansShareRequest response carrying a NineNineShareBean counts. It is shared at
        // once only when the user is waiting; otherwise it waits in shareBean for the next tap.
        if (extra instanceof FansShareRequest) {
            if (response != null && response instanceof NineNineShareBean) {
                shareBean = (NineNineShareBean) response;
                if (isRequesting) {
                    isRequesting = false;
                    dismissProgressDialog();
                    share(shareBean);
                }
            }
        }
    }

    @Override
    public void onResponseFailure(Exception error, Object extra) {
        // Any failure ends the wait, and the next tap on the panel requests again while shareBean
        // is still null.
        isRequesting = false;
        dismissProgressDialog();
    }

    public void showProgressDialog() {
        progressDialog = ProgressDialogs.showLoading(this);
        // Any key dismisses the dialog, and returning false leaves the key to the dialog's own
        // handling. isRequesting stays true, so a later response still shares.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                dismissProgressDialog();
                return false;
            }
        });
    }

    public void dismissProgressDialog() {
        // Exceptions thrown while dismissing are printed and swallowed.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadShareData() {
        FansShareRequest.buildRequest(this, "2", "").send();
    }

    public void share(NineNineShareBean data) {
        // Title and description are joined with no separator, the image URL is passed for two
        // parameters, and the activity finishes right after the share starts.
        String title = data.getTitle() + data.getDesc();
        ShareHelper.openSharingActivity(this, data.getImgUrl(),
                data.getImgUrl(), title,
                "144_3_{A}_0_1",
                data.getShareJsonArrString(), true);

        finish();
    }
}
