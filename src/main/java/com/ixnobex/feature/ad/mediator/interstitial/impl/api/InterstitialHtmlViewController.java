/*
 * Drives the close control of the HTML interstitial: a countdown label shows first, then a close
 * icon that can end the ad. bindViewData must run first, because it stores the views, activity,
 * impression id and countdown that every other method reads, then wires the close click, starts
 * the timer and posts an impression action. Close and back presses post ACTION_CLOSE for the same
 * impression id through ApiInterstitialObserver, and onDestroy cancels the timer and unregisters
 * that id.
 */
package com.ixnobex.feature.ad.mediator.interstitial.impl.api;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnobex.feature.ad.plugin.AdPluginObject;

public class InterstitialHtmlViewController {

    public static String EXTRA_AD_IMP_ID = "extra_ad_imp_id";

    public Activity activity;

    public AdPluginObject adPluginObject;

    /**
     * Non-null only while a countdown is pending; onFinish resets it to null.
     */
    public CountDownTimer countDownTimer;

    public String impId;

    public long mLastLoadImgMillis;

    public int taskCountdown;

    public Views views;

    public static class Views {

        public ImageView blurBgImage;

        public FrameLayout flClose;

        public ImageView ivClose;

        public TextView tvSecond;
    }

    private void bindViews() {
        this.views.flClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the close area do nothing until the countdown has made ivClose visible;
                // after that they post a close action and finish the host activity.
                if (InterstitialHtmlViewController.this.views.ivClose != null && InterstitialHtmlViewController.this.views.ivClose.isShown()) {
                    ApiInterstitialObserver.postAction(InterstitialHtmlViewController.this.impId, ApiInterstitialAd.ACTION_CLOSE);
                    InterstitialHtmlViewController.this.activity.finish();
                }
            }
        });
    }

    private void startCountDown() {
        if (this.countDownTimer == null) {
            // A negative value from config falls back to 3 seconds; 0 is kept, so the timer
            // finishes at once.
            if (this.taskCountdown < 0) {
                this.taskCountdown = 3;
            }
            // For 5 seconds the timer runs 5000 ms with one tick per second.
            this.countDownTimer = new CountDownTimer((long) (this.taskCountdown * 1000), 1000) {
                @Override
                public void onFinish() {
                    if (InterstitialHtmlViewController.this.views.tvSecond != null && InterstitialHtmlViewController.this.views.ivClose != null) {
                        InterstitialHtmlViewController.this.views.tvSecond.setVisibility(View.GONE);
                        InterstitialHtmlViewController.this.views.ivClose.setVisibility(View.VISIBLE);
                    }
                    InterstitialHtmlViewController.this.countDownTimer = null;
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    if (InterstitialHtmlViewController.this.views.tvSecond != null) {
                        // Whole seconds are rounded up: 3400 ms left gives 3400/1000 + 1 = "4s".
                        InterstitialHtmlViewController.this.views.tvSecond.setText((millisUntilFinished / 1000) + 1 + "s");
                    }
                }
            };
        }
        TextView textView = this.views.tvSecond;
        if (textView != null) {
            textView.setText(this.taskCountdown + "s");
            this.views.tvSecond.setVisibility(View.VISIBLE);
        }
        ImageView imageView = this.views.ivClose;
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
        // An unfinished timer from an earlier call is reused and restarted instead of being
        // replaced, so at most one timer is live.
        this.countDownTimer.start();
    }

    /**
     * Fields are assigned before bindViews and startCountDown because both read them; the
     * impression is posted last, once the countdown is running.
     */
    public void bindViewData(Views views, Activity activity, String impId, int taskCountdown, AdPluginObject adPluginObject) {
        this.activity = activity;
        this.views = views;
        this.taskCountdown = taskCountdown;
        this.adPluginObject = adPluginObject;
        this.impId = impId;
        bindViews();
        startCountDown();
        ApiInterstitialObserver.postAction(impId, ApiInterstitialAd.ACTION_IMP);
    }

    /**
     * Returns false while the close icon is hidden, and returns true after posting a close action
     * once it is shown. If there is no ivClose view at all, a close action is posted and true is
     * returned right away.
     */
    public boolean onBackPressed() {
        if (this.views.ivClose == null) {
            ApiInterstitialObserver.postAction(this.impId, ApiInterstitialAd.ACTION_CLOSE);
            return true;
        }
        ImageView imageView = this.views.ivClose;
        if (imageView == null || !imageView.isShown()) {
            return false;
        }
        ApiInterstitialObserver.postAction(this.impId, ApiInterstitialAd.ACTION_CLOSE);
        return true;
    }

    public void onDestroy() {
        CountDownTimer timer = this.countDownTimer;
        if (timer != null) {
            timer.cancel();
        }
        // Unregisters by impId, so it relies on bindViewData having run; the timer is cancelled
        // first so no tick touches the views afterward.
        ApiInterstitialObserver.unReigsterObserver(this.impId);
    }
}
