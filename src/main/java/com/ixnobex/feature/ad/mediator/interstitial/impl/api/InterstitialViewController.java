/*
 * Drives the views of an interstitial ad page once bindViewData is called. It wires the close,
 * button and optional media clicks, and loads the main image and the icon. It reports the image
 * load's start, success or failure, and can blur the loaded image into a background. A countdown
 * keeps the close icon hidden until it ends. Impressions, clicks and closes are posted to
 * ApiInterstitialObserver under the impression id. bindViewData must run before onBackPressed or
 * onVideoAdClick, which read the views and fields it sets; onDestroy cancels the timer and
 * unregisters the id.
 */
package com.ixnobex.feature.ad.mediator.interstitial.impl.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads.AdLoadReporter;
import app.core.image.DataLoadListener;
import app.core.image.ImageLoaderManager;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.ixnobex.feature.ad.mediator.interstitial.impl.api.utils.FastBlur;
import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.ad.plugin.model.AdImage;
import com.ixnobex.feature.adshark.utils.ThreadManager;
import com.ixnobex.library.base.imageload.ImageLoadOptions;
import com.fennovo.ad.view.ProgressButton;

public class InterstitialViewController {
    public static String EXTRA_AD_IMP_ID = "extra_ad_imp_id";

    public Activity activity;
    public ImageLoadOptions imageLoadOptions;
    public Views views;
    public int taskAct;
    public int taskCountdown;
    public AdPluginObject adPluginObject;
    public CountDownTimer countDownTimer;
    public String impId;
    /**
     * Recorded right after the image load is requested; the success and failure reports send the
     * time elapsed since then.
     */
    public long mLastLoadImgMillis;

    /**
     * Filled by the caller. tvSecond, ivClose and blurBgImage are null-checked where used, and
     * blurBgImage is left unset in the light theme.
     */
    public static class Views {
        public FrameLayout flClose;
        public ImageView ivClose;
        public ImageView ivMedia;
        public ImageView ivIcon;
        public TextView tvDes;
        public TextView tvTitle;
        public TextView tvSecond;
        public ProgressButton btnProgress;
        public ImageView blurBgImage;
    }

    /**
     * Enables memory and disk caching and a cross-fade for both the media and icon loads.
     */
    private ImageLoadOptions buildImageLoadOptions() {
        ImageLoadOptions.Builder optionBuilder = new ImageLoadOptions.Builder();
        optionBuilder.memoryCache(true);
        optionBuilder.diskCache(true);
        optionBuilder.enableCrossFade(true);
        return optionBuilder.build();
    }

    private void bindViews() {
        // The close area only acts once ivClose is visible, so taps during the countdown are
        // ignored. A close posts ACTION_CLOSE before finishing the activity.
        views.flClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (views.ivClose == null) {
                    return;
                }
                if (views.ivClose.isShown()) {
                    ApiInterstitialObserver.postAction(impId, ApiInterstitialAd.ACTION_CLOSE);
                    activity.finish();
                }
            }
        });

        // The %% yields a literal percent sign after the substituted value.
        views.btnProgress.setActFormat("Preparing... %s%%");
        views.btnProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAd();
            }
        });
        // The media image becomes a second click target only in the image-button task mode.
        if (taskAct == ApiInterstitialAd.TASKACT_IMAGE_BUTTON) {
            views.ivMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickAd();
                }
            });
        }
    }

    /**
     * Starts the button's progress state and reports the click once per progress cycle.
     */
    private void clickAd() {
        // Ignore clicks while the button is already busy
        if (views.btnProgress.isInProgress()) {
            return;
        }
        views.btnProgress.startProgress();

        ApiInterstitialObserver.postAction(impId, ApiInterstitialAd.ACTION_ONCLICK);
    }

    /**
     * Only the first entry of the image list is loaded.
     */
    private void initViewData() {
        if (adPluginObject == null) {
            return;
        }
        if (adPluginObject.getImage() != null && !adPluginObject.getImage().isEmpty()) {
            ImageLoaderManager.getInstance().getLoader().load(adPluginObject.getImage().get(0).getUrl(), views.ivMedia, imageLoadOptions, new DataLoadListener() {
                public void onLoadStart(String url) {}

                @Override
                public void onLoadSuccess(String url, Bitmap resource) {}

                @Override
                public void onLoadSuccess(String url, Bitmap resource, Object extraParam) {
                    // The background blur runs before any reporting, and it is given the bitmap
                    // even when that bitmap is null.
                    if (views.blurBgImage != null) {
                        setBlurBgImage(resource, views.blurBgImage);
                    }
                    ApiInterstitialAd apiInterstitialAd = ApiInterstitialObserver.getApiInterstitialAd(impId);
                    // Success is reported only with a bitmap or a GIF. The size comes from the
                    // bitmap or from the GIF's intrinsic size, for example "720*1280", and isGif
                    // is "1" only for GIFs.
                    if (resource != null || extraParam instanceof GifDrawable) {
                        if (apiInterstitialAd != null) {
                            int width = 0;
                            int height = 0;
                            if (resource != null) {
                                width = resource.getWidth();
                                height = resource.getHeight();
                            } else if (extraParam instanceof GifDrawable) {
                                GifDrawable gifDrawable = (GifDrawable) extraParam;
                                width = gifDrawable.getIntrinsicWidth();
                                height = gifDrawable.getIntrinsicHeight();
                            }
                            String isGif = (extraParam instanceof GifDrawable) ? "1" : "";
                            AdLoadReporter.reportLoad(apiInterstitialAd.getAdPlatform(), apiInterstitialAd.getFormat(), "suc", width + "*" + height, isGif, System.currentTimeMillis() - mLastLoadImgMillis,
                                    adPluginObject.getPlacement_id(), adPluginObject.getUnitid(),
                                    apiInterstitialAd.getConfigVer(), adPluginObject.getReq_id(),
                                    adPluginObject.getImp_id(),  apiInterstitialAd.getDsp(), String.valueOf(adPluginObject.getCampaign_id()), String.valueOf(adPluginObject.getCreative_id()));
                        }
                    }
                }

                public void onLoadCancel(String url) {}

                @Override
                public void onLoadFail(String url, Exception e) {
                    ApiInterstitialAd apiInterstitialAd = ApiInterstitialObserver.getApiInterstitialAd(impId);
                    if (apiInterstitialAd != null) {
                        AdLoadReporter.reportLoad(apiInterstitialAd.getAdPlatform(), apiInterstitialAd.getFormat(), "fail", "", "", System.currentTimeMillis() - mLastLoadImgMillis,
                                adPluginObject.getPlacement_id(), adPluginObject.getUnitid(),
                                apiInterstitialAd.getConfigVer(), adPluginObject.getReq_id(),
                                adPluginObject.getImp_id(),  apiInterstitialAd.getDsp(), String.valueOf(adPluginObject.getCampaign_id()), String.valueOf(adPluginObject.getCreative_id()));
                    }
                }
            });
            // The start report carries a duration of 0; the timestamp used for later durations is
            // taken just after it.
            ApiInterstitialAd apiInterstitialAd = ApiInterstitialObserver.getApiInterstitialAd(impId);
            if (apiInterstitialAd != null) {
                AdLoadReporter.reportLoad(apiInterstitialAd.getAdPlatform(), apiInterstitialAd.getFormat(), "start", "", "", 0L,
                        adPluginObject.getPlacement_id(), adPluginObject.getUnitid(),
                        apiInterstitialAd.getConfigVer(), adPluginObject.getReq_id(),
                        adPluginObject.getImp_id(),  apiInterstitialAd.getDsp(), String.valueOf(adPluginObject.getCampaign_id()), String.valueOf(adPluginObject.getCreative_id()));
            }
            mLastLoadImgMillis = System.currentTimeMillis();
        }
        // The icon is loaded only when it has a non-empty URL, and its load is not reported.
        if (adPluginObject.getIcon() != null && !TextUtils.isEmpty(adPluginObject.getIcon().getUrl())) {
            ImageLoaderManager.getInstance().getLoader().load(adPluginObject.getIcon().getUrl(), views.ivIcon, imageLoadOptions);
        }
        views.tvTitle.setText(adPluginObject.getTitle());
        views.tvDes.setText(adPluginObject.getDesc());
        views.btnProgress.setOriginAd(adPluginObject);
    }

    /**
     * The bitmap is blurred on a ThreadManager worker, and the result is applied through the
     * view's post on its UI thread. A null blur leaves the view unchanged.
     */
    private void setBlurBgImage(final Bitmap bitmap, final ImageView blurBgImage) {
        // Blur off the main thread, then post the result back to the view
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap blur = FastBlur.ImageBlurOnlineDetail(bitmap);
                if (blur != null) {
                    blurBgImage.post(new Runnable() {
                        @Override
                        public void run() {
                            blurBgImage.setImageBitmap(blur);
                        }
                    });
                }
            }
        });
    }

    /**
     * The timer is created only once. A negative length falls back to 3 seconds. onTick rounds up,
     * so with 2400 ms left it shows 2400/1000+1 = "3s". onFinish swaps the label for the close
     * icon and clears the timer.
     */
    private void startCountDown() {
        if (countDownTimer == null) {
            if (taskCountdown < 0) {
                taskCountdown = 3;
            }
            countDownTimer = new CountDownTimer(taskCountdown * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    if (views.tvSecond != null) {
                        views.tvSecond.setText((millisUntilFinished / 1000 + 1) + "s");
                    }
                }

                @Override
                public void onFinish() {
                    if (views.tvSecond != null && views.ivClose != null) {
                        views.tvSecond.setVisibility(View.GONE);
                        views.ivClose.setVisibility(View.VISIBLE);
                    }
                    countDownTimer = null;
                }
            };
        }
        // Shows the full length before the first tick, with the close icon hidden.
        if (views.tvSecond != null) {
            views.tvSecond.setText(taskCountdown + "s");
            views.tvSecond.setVisibility(View.VISIBLE);
        }
        if (views.ivClose != null) {
            views.ivClose.setVisibility(View.GONE);
        }
        countDownTimer.start();
    }

    /**
     * With no close view at all, or with the close icon shown, ACTION_CLOSE is posted and the
     * press is consumed; unlike the close tap, this does not finish the activity here. During the
     * countdown it returns false, leaving the press to the caller.
     */
    public boolean onBackPressed() {
        if (views.ivClose == null) {
            ApiInterstitialObserver.postAction(impId, ApiInterstitialAd.ACTION_CLOSE);
            return true;
        }
        if (views.ivClose != null && views.ivClose.isShown()) {
            ApiInterstitialObserver.postAction(impId, ApiInterstitialAd.ACTION_CLOSE);
            return true;
        }

        return false;
    }

    /**
     * The fields and the image options must be set first, because bindViews, initViewData and
     * startCountDown read them. The impression is posted last, after the views are populated and
     * the countdown has started.
     */
    public void bindViewData(Views views, Activity activity, String impId, final int taskAct, final int taskCountdown, final AdPluginObject adPluginObject) {
        imageLoadOptions = buildImageLoadOptions();
        this.activity = activity;
        this.views = views;
        this.taskAct = taskAct;
        this.taskCountdown = taskCountdown;
        this.adPluginObject = adPluginObject;
        this.impId = impId;
        bindViews();
        initViewData();
        startCountDown();
        ApiInterstitialObserver.postAction(impId, ApiInterstitialAd.ACTION_IMP);
    }

    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        ApiInterstitialObserver.unReigsterObserver(impId);
    }

    public void onVideoAdClick() {
        // A video tap counts as an ad click only in the image-button task mode.
        if(taskAct == ApiInterstitialAd.TASKACT_IMAGE_BUTTON) {
            clickAd();
        }
    }
}
