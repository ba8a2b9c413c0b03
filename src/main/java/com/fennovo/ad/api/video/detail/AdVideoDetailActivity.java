/*
 * Shows a full-screen detail page for a native video ad, found by the impression id passed in the
 * launch intent, and moves that ad's video player into this screen while it is open. The page
 * shows a web view of the ad's detail URL when one exists, and a plain layout otherwise. A
 * weak-reference handler does the player hand-off. Message 0 attaches and starts the player, then
 * message 2 hides the banner. Message 1 restores image views, then message 3 pauses the player and
 * returns it. The action button handles ad clicks, and for APK downloads it starts a timer of
 * ProgressTask runs that redraw download progress.
 */
package com.fennovo.ad.api.video.detail;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdLog2;
import app.ads.AdSdkManager;
import app.ads.ImageOptionsFactory;
import ad.feedback.AdFeedbackHelper;
import ad.nativevideo.NativeVideoAd;
import ad.nativevideo.registry.AdRegistry;
import app.core.image.ImageLoaderManager;

import com.ixnobex.feature.ad.mediator.publish.adapter.AdRequestInfo;
import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.ad.plugin.model.AdImage;
import com.ixnobex.feature.ad.sdk.R;
import com.ixnobex.feature.adshark.impl.JumpListener;
import com.ixnobex.feature.adshark.impl.NativeAdListener;
import com.ixnobex.feature.adshark.utils.AdClickHelper;
import com.ixnobex.feature.adshark.utils.NativeUtils;
import com.ixnobex.feature.adshark.widget.LoadingDialogManager;
import com.fennovo.ad.api.video.AdVideoGroupView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class AdVideoDetailActivity extends AppCompatActivity implements NativeVideoAd.DecoderErrorListener {


    /**
     * Plugin data for the ad (title, links, button texts, detail URL), taken from adController in
     * onCreate; it may be null, in which case the header fields and action bar are left unfilled.
     */
    public AdPluginObject adObject;

    /**
     * Handler that runs the player moves on the main thread; it is created in onCreate before the
     * first message 0 is posted.
     */
    public ActivityHandler messageHandler;
    public AdVideoGroupView videoGroup;

    /**
     * Ad looked up in AdRegistry by impressionId; if none is found the activity finishes at once,
     * so the other methods can use it without a null check.
     */
    public NativeVideoAd adController;

    //WebPage
    public ProgressBar loadingBar;
    public LinearLayout errorLayout;
    public Button retryButton;
    public RelativeLayout adInfoContainer;
    public WebView webView;
    public ImageView backView;

    //ActionBar
    public FrameLayout actionFrame;
    public TextView actionLabel;
    public ProgressBar actionProgress;
    /**
     * Created lazily by pollProgress and shared by every progress task; it is cancelled and
     * cleared in onDestroy or by ProgressUpdateRunnable once the page is finishing or the download
     * reaches 100.
     */
    public Timer progressTimer;
    /**
     * Time of the last accepted click, passed to NativeUtils.isClickValid to reject rapid repeat
     * clicks.
     */
    public long lastClickTime;
    /**
     * True between onPause and onResume; onDecoderFailed checks it so that a decoder failure while
     * in the background does not move the player.
     */
    public boolean paused;
    public String impressionId;

    /**
     * Set in onCreate so that the first onResume after creation does not call start again, since
     * message 0 has already started the player.
     */
    public boolean skipNextResume;
    /**
     * Records in onPause whether the player was playing, so that onResume restarts it only in that
     * case.
     */
    public boolean resumeRequired;

    /**
     * Created on the first click and reused afterwards; it forwards click and download events to
     * the controller's own listener.
     */
    public NativeAdListener adListener;

    /**
     * These static accessors give the handler, the anonymous listeners and ProgressUpdateRunnable
     * access to this activity's fields and helpers.
     */
    public static AdPluginObject getAdObject(AdVideoDetailActivity activity) {
        return activity.adObject;
    }

    public static WebView getWebView(AdVideoDetailActivity activity) {
        return activity.webView;
    }

    public static Timer getProgressTimer(AdVideoDetailActivity activity) {
        return activity.progressTimer;
    }

    public static FrameLayout getActionFrame(AdVideoDetailActivity activity) {
        return activity.actionFrame;
    }

    public static String getDetailText(AdVideoDetailActivity activity) {
        return activity.getDetailButtonText();
    }

    public static AdVideoGroupView getVideoGroup(AdVideoDetailActivity activity) {
        return activity.videoGroup;
    }

    public static void callSendCloseMessage(AdVideoDetailActivity activity) {
        activity.sendCloseMessage();
    }

    public static LinearLayout getErrorLayout(AdVideoDetailActivity activity) {
        return activity.errorLayout;
    }

    public static ProgressBar getLoadingBar(AdVideoDetailActivity activity) {
        return activity.loadingBar;
    }

    public static ImageView getBackView(AdVideoDetailActivity activity) {
        return activity.backView;
    }

    public static void callHandleClick(AdVideoDetailActivity activity) {
        activity.handleClick();
    }

    public static NativeVideoAd getAdController(AdVideoDetailActivity activity) {
        return activity.adController;
    }

    public static TextView getActionLabel(AdVideoDetailActivity activity) {
        return activity.actionLabel;
    }

    public static ProgressBar getActionProgress(AdVideoDetailActivity activity) {
        return activity.actionProgress;
    }

    public static void callPollProgress(AdVideoDetailActivity activity, TextView label, ProgressBar bar) {
        activity.pollProgress(label, bar);
    }

    public static Timer setProgressTimer(AdVideoDetailActivity activity, Timer timer) {
        activity.progressTimer = timer;
        return timer;
    }

    @Override
    public void onBackPressed() {
        // Posts message 1 before finishing, so the player is handed back to the list even when the
        // user leaves with the back key.
        sendCloseMessage();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A missing or unreadable extra leaves impressionId null, and the registry lookup
            // below then decides whether the page can open.
            impressionId = getIntent().getStringExtra("key_imp_id");
        } catch (Throwable t) {
        }
        adController = AdRegistry.getInstance().getAd(impressionId);

        if (adController == null) {
            finish();
            return;
        }
        adController.setErrorListener(this);

        adObject = adController.getAdPlugin();
        // With no plugin data or an empty detail URL, the layout without a web view is used, and
        // loadDetailPage is never called.
        if (adObject == null || TextUtils.isEmpty(adObject.getDetail_url())) {
            setContentView(R.layout.activity_ad_video_detail_default);

            ViewGroup info_container = findViewById(R.id.info_container);

            JSONObject extra = new JSONObject();
            try {
                // Both layouts pass the same extra, {"ad_choices":"rt"}, to the feedback helper
                // along with the ad.
                extra.put("ad_choices", "rt");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AdFeedbackHelper.addFeedbackIcon(info_container, new AdRequestInfo.Builder().setExtra(extra.toString()).build(), adObject);

        } else {
            setContentView(R.layout.activity_ad_video_detail);

            WebView ww_content = findViewById(R.id.ww_content);
            // In auto-start mode the page uses dark colours (0xff252525 background, 0xffd6d6d6
            // text); otherwise it uses light ones.
            ww_content.setBackgroundColor(adController.isAutoStart() ? 0xff252525 : Color.WHITE);
            this.webView = ww_content;
            loadingBar = findViewById(R.id.progress_bar);
            errorLayout = findViewById(R.id.ly_error);
            TextView tv_error_title = findViewById(R.id.tv_error_title);
            tv_error_title.setTextColor(adController.isAutoStart()?0xffd6d6d6:0xff212121);
            retryButton = findViewById(R.id.btn_retry);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry reloads the same detail URL; the WebViewClient set in loadDetailPage
                    // then resets the error state in onPageStarted.
                    getWebView(AdVideoDetailActivity.this).loadUrl(getAdObject(AdVideoDetailActivity.this).getDetail_url());
                }
            });
            adInfoContainer = findViewById(R.id.ad_info_container);
            adInfoContainer.setBackgroundColor(adController.isAutoStart() ? 0xff212121 : 0xffededed);
            backView = findViewById(R.id.webview_back);


            JSONObject extra = new JSONObject();
            try {
                extra.put("ad_choices", "rt");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AdFeedbackHelper.addFeedbackIcon(adInfoContainer, new AdRequestInfo.Builder().setExtra(extra.toString()).build(), adObject);
        }

        messageHandler = new ActivityHandler(this);

        // Must be set before the first onResume, which comes after onCreate returns.
        skipNextResume = true;

        videoGroup = findViewById(R.id.video_group);

        // Message 0 moves the player from its current parent into videoGroup and starts it;
        // videoGroup has to be looked up first because the handler reads it.
        messageHandler.sendMessage(messageHandler.obtainMessage(0));


        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCloseMessage();
                finish();
            }
        });


        findViewById(R.id.content_layout).setBackgroundColor(adController.isAutoStart()?0xff252525:Color.WHITE);

        if (adObject != null) {
            TextView tv_title = findViewById(R.id.tv_title);
            TextView tv_description = findViewById(R.id.tv_description);
            ImageView iv_icon = findViewById(R.id.iv_icon);
            ImageView iv_banner = findViewById(R.id.iv_banner);
            tv_title.setTextColor(adController.isAutoStart()?0xffd6d6d6:0xff252525);
            tv_title.setText(adObject.getTitle());
            tv_description.setText(adObject.getDesc());

            // A missing icon or an empty image list gives an empty URL rather than a null one;
            // only the first image is used as the banner.
            String icon = adObject.getIcon() == null ? "" : adObject.getIcon().getUrl();
            ImageLoaderManager.getInstance().getLoader().load(icon, iv_icon, ImageOptionsFactory.getDefaultOptions());

            String banner = "";
            if (adObject.getImage() != null && adObject.getImage().size() != 0 && adObject.getImage().get(0) != null) {
                banner = adObject.getImage().get(0).getUrl();
            }
            ImageLoaderManager.getInstance().getLoader().load(banner, iv_banner, ImageOptionsFactory.getDefaultOptions());

            // webView is non-null only when the detail layout was chosen above, so this runs only
            // when there is a detail URL.
            if (webView != null && !TextUtils.isEmpty(adObject.getDetail_url())) {
                loadDetailPage(adObject);
            }
        }

        setupActionBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressTimer != null) {
            // Stops any pending progress tasks so that no further updates are posted after the
            // activity is gone.
            progressTimer.cancel();
            progressTimer = null;
        }
        if (adController != null) {
            // Unregistering stops decoder failures from reaching this activity after it is
            // destroyed.
            adController.setErrorListener(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // The player is paused even when it belongs to the list again; resumeRequired records
        // whether it was playing at that moment.
        if (adController != null && adController.getPlayer() != null) {
            resumeRequired = adController.getPlayer().isPlaying();
            adController.getPlayer().pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (skipNextResume) {
            skipNextResume = false;
            return;
        }
        if (adController != null && adController.getPlayer() != null && resumeRequired) {
            // If the controller reports an error, the page closes through onBackPressed (close
            // message and finish) instead of restarting a broken player.
            if (adController.hasError()) {
                onBackPressed();
            } else {
                adController.getPlayer().start();
            }
        }
    }

    public final void sendCloseMessage() {
        Message msg = messageHandler.obtainMessage(1);
        messageHandler.sendMessage(msg);
    }

    /**
     * Returns the ad's button text, or "GO" when that text is empty.
     */
    public final String getAdButtonText() {
        String text = "GO";
        if (!TextUtils.isEmpty(adObject.getAd_btn())) {
            text = adObject.getAd_btn();
        }
        return text;
    }

    /**
     * Prefers the detail button text and falls back to getAdButtonText. For example, an empty
     * detail_btn with ad_btn "Open" gives "Open", and both empty give "GO".
     */
    public final String getDetailButtonText() {
        String text = getAdButtonText();
        if (!TextUtils.isEmpty(adObject.getDetail_btn())) {
            text = adObject.getDetail_btn();
        }
        return text;
    }

    public final void setupActionBar() {
        // The views are looked up before the null check so the fields are set even when there is
        // no ad data.
        actionLabel = findViewById(R.id.action_bar_label);
        actionFrame = findViewById(R.id.action_framelayout);
        actionProgress = findViewById(R.id.action_bar_progress);
        if (adObject == null) {
            return;
        }

        if ("apk".equals(adObject.getAction())) {
            if (AdSdkManager.getInstance().getConfig().isDownloading(adObject.getLink())) {
                // The cast truncates the fraction, so a reported progress of 99.7 shows as 99% and
                // polling continues.
                int progress = (int) AdSdkManager.getInstance().getConfig().getDownloadProgress(adObject.getLink());
                // A download already at 100 shows the finished background and the detail text, and
                // no timer is started.
                if(progress >= 100) {
                    actionFrame.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_frame_bac));
                    actionLabel.setText(getDetailButtonText());
                } else {
                    actionFrame.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_frame_download_bac));
                    actionLabel.setText(progress + "%");
                    // Starts the 500 ms polling that keeps the label and bar up to date while the
                    // download runs.
                    pollProgress(actionLabel, actionProgress);
                }
            } else {
                actionLabel.setText(getDetailButtonText());
            }
        } else {
            actionLabel.setText(getDetailButtonText());
        }
        actionFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleClick();
            }
        });
    }


    public final void handleClick() {
        if (adListener == null) {
            // Only onAdClick and onAdNeedDownload do anything; both forward to the controller's
            // listener when it is set, and a download request also starts progress polling.
            adListener = new NativeAdListener() {
                @Override
                public void onAdLoaded(List<AdPluginObject> ads) {

                }

                @Override
                public void onAdLoadFailed(int code, String msg) {
                }

                @Override
                public void onAdImpression(AdPluginObject ad) {
                }

                @Override
                public void onAdClick(AdPluginObject ad) {
                    if(getAdController(AdVideoDetailActivity.this).getAdListener()!= null) {
                        getAdController(AdVideoDetailActivity.this).getAdListener().onAdClick(ad);
                    }
                }

                @Override
                public void onAdClosed(AdPluginObject ad) {
                }

                @Override
                public void onAdNeedDownload(AdPluginObject pluginObject, String downloadUrl) {
                    if(getAdController(AdVideoDetailActivity.this).getAdListener()!= null) {
                        getAdController(AdVideoDetailActivity.this).getAdListener().onAdNeedDownload(pluginObject, downloadUrl);
                        pollProgress(getActionLabel(AdVideoDetailActivity.this), getActionProgress(AdVideoDetailActivity.this));
                    }
                }
            };
        }

        // A click with an empty link or an empty action does nothing. Otherwise the impression is
        // reported and lastClickTime is set only after the click passes the repeat-click check.
        if (!TextUtils.isEmpty(adObject.getLink()) && !TextUtils.isEmpty(adObject.getAction())) {
            if (!NativeUtils.isClickValid(lastClickTime)) {
                return;
            }
            NativeUtils.reportClickedImpressions(getApplicationContext(), adObject);
            lastClickTime = System.currentTimeMillis();

            // A link that is not a market action goes straight to the click helper with the ad's
            // link.
            if (!adObject.isGpMarketAction()) {
                AdClickHelper.newAdClickHelper(getApplicationContext()).onAdClick(adObject.getLink(), adObject, adListener);
            } else {
                // For a market action, a cached short URL for this ad is used when one exists.
                // Otherwise a loading dialog is shown until the jump to the market succeeds or
                // fails.
                if (!TextUtils.isEmpty(NativeUtils.getGpShortCurUrl(adObject.getUniqueId()))) {
                    String gpShortUrlCur = NativeUtils.getGpShortCurUrl(adObject.getUniqueId());
                    AdClickHelper.newAdClickHelper(getApplicationContext()).onAdClick(gpShortUrlCur, adObject, adListener);
                } else {
                    LoadingDialogManager.getInstance(NativeUtils.getEmptyActivity(actionFrame)).startLoading(NativeUtils.getEmptyActivity(actionFrame));
                    AdClickHelper.newAdClickHelper(getApplicationContext()).onAdClick(adObject.getLink(), adObject, adListener, new JumpListener() {
                        @Override
                        public void onJumpToMarketSuccess() {
                            LoadingDialogManager.getInstance(AdVideoDetailActivity.this).closeDialog();
                        }

                        @Override
                        public void onJumpToMarketFail() {
                            LoadingDialogManager.getInstance(AdVideoDetailActivity.this).closeDialog();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onDecoderFailed() {
        // In the background the player is left as it is; onResume then decides whether to restart
        // it or close.
        if (paused) {
            return;
        }
        // After switching the controller to its detail state, message 0 attaches the player to
        // this page again and starts it.
        adController.switchToDetail();
        messageHandler.sendMessage(messageHandler.obtainMessage(0));
    }

    /**
     * Static, and holding the activity only through a WeakReference, so queued or delayed messages
     * do not keep a finished activity alive; each message is dropped once the activity or its
     * controller is gone.
     */
    public static class ActivityHandler extends Handler {

        public WeakReference<AdVideoDetailActivity> activityRef;

        public ActivityHandler(AdVideoDetailActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null) return;
            AdVideoDetailActivity activity = activityRef.get();
            if(activity == null) return;
            if (getAdController(activity) == null) return;
            switch (msg.what) {
                // move the player into the detail page
                case 0:

                    // Detaching from the old parent can throw, for example when the player has no
                    // parent yet, so the error is ignored and addView below still runs.
                    try {
                        ((ViewGroup) getAdController(activity).getPlayer().getParent()).removeView(getAdController(activity).getPlayer());
                    } catch (Throwable e) {

                    }
                    // The player goes in at index 0, so it sits below the group's other children,
                    // including the banner that message 2 hides 300 ms later.
                    getVideoGroup(activity).addView(getAdController(activity).getPlayer(), 0);
                    getAdController(activity).getPlayer().start();

                    sendMessageDelayed(obtainMessage(2), 300);

                    break;
                // leaving the detail page
                case 1:
                    // Shows the image views first, and 300 ms later message 3 pauses the player,
                    // detaches it and calls initFlowView.
                    getAdController(activity).showImageViews();
                    sendMessageDelayed(obtainMessage(3), 300);
                    break;
                // give the player back to the list
                case 3:
                    getAdController(activity).getPlayer().pause();
                    getVideoGroup(activity).removeView(getAdController(activity).getPlayer());
                    getAdController(activity).initFlowView();
                    AdLog2.i("ccc", "execute back to list");
                    break;

                // hide the banner once the player is shown
                case 2:
                    // Returns early when the group or its banner view is missing.
                    if(getVideoGroup(activity)==null||getVideoGroup(activity).findViewById(R.id.iv_banner)==null)return;
                    getVideoGroup(activity).findViewById(R.id.iv_banner).setVisibility(View.INVISIBLE);
                    break;
            }

        }
    }

    /**
     * Time of the last launch request, shared by all callers of launch.
     */
    public static long lastLaunchTime;

    public static void launch(Context context, String impressAdId) {
        // A request within 500 ms of the previous one is dropped, but it still updates the time.
        // With requests at 0, 400 and 800 ms, only the first opens the page; a request at 1400 ms
        // would open it again.
        if (System.currentTimeMillis() - lastLaunchTime <= 500) {
            lastLaunchTime = System.currentTimeMillis();
            return;
        }
        lastLaunchTime = System.currentTimeMillis();
        Intent intent = new Intent(context, AdVideoDetailActivity.class);
        intent.putExtra("key_imp_id", impressAdId);
        context.startActivity(intent);
    }


    /**
     * Loads the detail URL with JavaScript on and scroll bars hidden. The client below switches
     * between the loading bar, the web view and the error layout as the page loads.
     */
    public final void loadDetailPage(AdPluginObject adPlugin) {
        WebSettings set = webView.getSettings();
        set.setJavaScriptEnabled(true);
        webView.setScrollContainer(false);
        webView.setVerticalScrollBarEnabled(false); // 垂直不显示
        webView.setHorizontalScrollBarEnabled(false); // 水平不显示
        webView.resumeTimers();
        backView.setVisibility(View.GONE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getWebView(AdVideoDetailActivity.this).canGoBack()) {
                    getWebView(AdVideoDetailActivity.this).goBack();
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            // 0 while loading and 2 after a load error, so onPageFinished, which runs even after a
            // failed load, does not show the web view over the error layout.
            public int pageStatus;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageStatus = 0;
                super.onPageStarted(view, url, favicon);
                getWebView(AdVideoDetailActivity.this).setVisibility(View.GONE);
                getErrorLayout(AdVideoDetailActivity.this).setVisibility(View.GONE);
                getLoadingBar(AdVideoDetailActivity.this).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (pageStatus != 2) {
                    getWebView(AdVideoDetailActivity.this).setVisibility(View.VISIBLE);
                    getErrorLayout(AdVideoDetailActivity.this).setVisibility(View.GONE);
                    getLoadingBar(AdVideoDetailActivity.this).setVisibility(View.GONE);
                }
                // After 500 ms the in-page back button is shown only if the web view has history
                // to go back to.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getWebView(AdVideoDetailActivity.this).canGoBack()) {
                            getBackView(AdVideoDetailActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            getBackView(AdVideoDetailActivity.this).setVisibility(View.GONE);
                        }
                    }
                }, 500);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only a failure of the detail URL itself shows the error layout; failures of
                // other URLs are ignored.
                if (getAdObject(AdVideoDetailActivity.this).getDetail_url().equals(failingUrl)) {
                    pageStatus = 2;
                    getWebView(AdVideoDetailActivity.this).setVisibility(View.GONE);
                    getErrorLayout(AdVideoDetailActivity.this).setVisibility(View.VISIBLE);
                    getLoadingBar(AdVideoDetailActivity.this).setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default handling cancels the load, and the page is then shown in its error
                // state.
                super.onReceivedSslError(view, handler, error);
                pageStatus = 2;
                getWebView(AdVideoDetailActivity.this).setVisibility(View.GONE);
                getErrorLayout(AdVideoDetailActivity.this).setVisibility(View.VISIBLE);
                getLoadingBar(AdVideoDetailActivity.this).setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (getAdObject(AdVideoDetailActivity.this).getDetail_url().equals(request.getUrl())) {
                    pageStatus = 2;
                    getWebView(AdVideoDetailActivity.this).setVisibility(View.GONE);
                    getErrorLayout(AdVideoDetailActivity.this).setVisibility(View.VISIBLE);
                    getLoadingBar(AdVideoDetailActivity.this).setVisibility(View.GONE);
                }
            }
        });

        webView.loadUrl(adObject.getDetail_url());
    }

    /**
     * Each call schedules a new task on the shared timer, starting at once and repeating every 500
     * ms.
     */
    public final void pollProgress(TextView label, ProgressBar bar) {
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        progressTimer.scheduleAtFixedRate(new ProgressTask(this, bar, label), 0, 500);
    }

    /**
     * Animates the bar from its current value to the target over 500 ms, matching the polling
     * period, so the bar moves smoothly between samples.
     */
    public void animateProgress(ProgressBar bar, final int current) {
        ObjectAnimator a = ObjectAnimator.ofInt(bar, "progress", current);
        a.setDuration(500);
        a.setInterpolator(new AccelerateDecelerateInterpolator());
        a.start();
    }
}
