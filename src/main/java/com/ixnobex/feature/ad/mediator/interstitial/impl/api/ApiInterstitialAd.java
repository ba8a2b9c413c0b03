/*
 * Wraps one API-plugin interstitial ad through its whole life. loadAd asks the plugin on a
 * background thread, and onPluginAdLoaded keeps the first returned object, preloads its video and
 * first image, and reports the result to the InterstitialListener. showAd registers the ad with
 * ApiInterstitialObserver and starts InterstitialActivity, which finds the ad again by its unique
 * id; the screen then drives impressions, clicks and closing through performAction. showAd must
 * follow a successful load, because it returns quietly while no ad object is held, and it sets the
 * context that impression and click reporting need.
 */
package com.ixnobex.feature.ad.mediator.interstitial.impl.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixnobex.feature.adshark.utils.AbilitySupport;
import app.ads.AdLoadReporter;
import app.ads.AdLog2;
import ad.nativead.adapter.AdObjectFactory;
import ad.nativevideo.VideoPreloader;
import app.core.image.ImageLoader;
import app.core.image.ImageLoaderManager;
import app.core.image.LoadListener;

import com.ixnobex.feature.ad.mediator.publish.ExtraParams;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdRequestInfo;
import com.ixnobex.feature.ad.mediator.publish.adobject.IAdInterstitial;
import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.ad.plugin.AdPluginRequest;
import com.ixnobex.feature.ad.plugin.ApiAdEntity;
import com.ixnobex.feature.ad.plugin.IAdPluginCallback;
import com.ixnobex.feature.ad.plugin.INativeAdPlugin;
import com.ixnobex.feature.ad.plugin.model.AdImage;
import com.ixnobex.feature.ad.plugin.model.AdVideo;
import com.ixnobex.feature.adshark.impl.JumpListener;
import com.ixnobex.feature.adshark.impl.NativeAdListener;
import com.ixnobex.feature.adshark.utils.AdClickHelper;
import com.ixnobex.feature.adshark.utils.NativeUtils;
import com.ixnobex.feature.adshark.utils.ThreadManager;
import com.ixnobex.feature.adshark.widget.LoadingDialogManager;
import com.ixnobex.library.base.imageload.ImageLoadOptions;

import java.util.List;

public class ApiInterstitialAd implements IAdInterstitial, ApiInterstitialObserver.ObserverListener {
    /**
     * Action codes for performAction; any other value falls through the switch and is ignored.
     */
    public static final int ACTION_IMP     = 0;
    public static final int ACTION_ONCLICK = 1;
    public static final int ACTION_CLOSE   = 2;

    public final INativeAdPlugin adPlugin;
    public final AdPluginRequest requestParam;
    public final InterstitialListener interstitialListener;

    /**
     * Drawn once in the constructor, so showAd and getExtraParams always see the same theme for
     * this ad.
     */
    public final int theme;

    // ad info
    public AdPluginObject adPluginObject;
    public String mConfigVer;
    public String mPlaceId;

    /**
     * Application context, set in showAd and null until then; performAction skips impression and
     * click reporting while it is null.
     */
    public Context context;

    public String platform;
    public AdRequestInfo adRequestInfo;

    /**
     * Bound to the looper of the thread that constructs this ad; postUi runs the image-preload
     * results on it.
     */
    public Handler mainHandler = new Handler(Looper.myLooper());

    public static final int TASKACT_BUTTON = 1;
    public static final int TASKACT_IMAGE_BUTTON = 2;
    /**
     * These defaults match the remote config defaults in ApiInterstitialConfig: TASKACT_BUTTON and
     * a countdown of 3.
     */
    public int taskAct = TASKACT_BUTTON;
    public int taskCountdown = 3;
    /**
     * Time of the last reported click; NativeUtils.isClickValid checks it to drop repeated clicks.
     */
    public long mLastClickMillis;
    /**
     * Set when the image preload starts; mListener subtracts it to report how long the load took.
     */
    public long mLastLoadImgMillis;

    public AdPluginObject getAdPluginObject() {
        return adPluginObject;
    }

    public AdRequestInfo getAdRequestInfo() {
        return adRequestInfo;
    }

    public ApiInterstitialAd(INativeAdPlugin adPlugin, AdPluginRequest requestParam,
                             InterstitialListener interstitialListener, String configVer, String placeId, String platform, AdRequestInfo adRequestInfo) {
        this.adPlugin = adPlugin;
        this.requestParam = requestParam;
        this.interstitialListener = interstitialListener;
        this.mConfigVer = configVer;
        this.mPlaceId = placeId;
        this.platform = platform;
        this.adRequestInfo = adRequestInfo;

        // load ad theme
        theme = ApiInterstitialConfig.getAdTheme();
    }

    /**
     * Get interstitial listener.
     *
     * @return The interstitial listener.
     */
    public InterstitialListener getInterstitialListener() {
        return interstitialListener;
    }

    /**
     * Builds the listener that finishes loading for image-only ads. A preload failure becomes
     * onAdLoadFailed with code 1003 and the URL as message, and a success becomes onAdLoaded; both
     * are posted through mainHandler. Returns null when there is no InterstitialListener to tell.
     */
    private LoadListener imagePreloadListener() {
        if (interstitialListener == null) {
            return null;
        }

        AdLog2.d("interstitial-ad", "create preload image listener");

        return new LoadListener() {
            public void onLoadStart(String url) {

            }

            @Override
            public void onLoadFail(String url, Exception e) {
                AdLog2.d("interstitial-ad", "preload image fail");

                postUi(new Runnable() {
                    @Override
                    public void run() {
                        interstitialListener.onAdLoadFailed(1003, url);
                    }
                });
            }

            public void onLoadCancel(String url) {

            }

            @Override
            public void onLoadSuccess(String url, Bitmap bitmap) {
                AdLog2.d("interstitial-ad", "preload image success");

                postUi(new Runnable() {
                    @Override
                    public void run() {
                        interstitialListener.onAdLoaded(ApiInterstitialAd.this);
                    }
                });
            }
        };
    }

    /**
     * Runs on whatever thread the plugin calls back on, and only the first object is used.
     * Example: image plus video preloads both and reports loaded at once; an image alone waits for
     * its preload; HTML alone, or a video with no image, reports loaded at once; none of the three
     * fails with 1010.
     */
    private void onPluginAdLoaded(List<AdPluginObject> adPluginObjects) {
        if (interstitialListener == null) {
            return;
        }

        if (adPluginObjects == null || adPluginObjects.isEmpty()) {
            interstitialListener.onAdLoadFailed(1010, "response: no origin ad");
            return;
        }

        // Stored before the media checks, so it stays set even when a check below reports a
        // failure.
        adPluginObject = adPluginObjects.get(0);

        AdVideo video = adPluginObject.getVideo();
        boolean isVideo = (video != null && !TextUtils.isEmpty(video.getUrl()));
        if (isVideo) {
            AdLog2.d("interstitial-ad", "preload video");

            // The video preload is started but not awaited here.
            VideoPreloader.getInstance().preload(AbilitySupport.getInstance().getConfig().getContext() , video, 5);
        }

        List<AdImage> image = adPluginObject.getImage();
        boolean isImage = (image != null && !image.isEmpty());

        if (!isImage && !isVideo && TextUtils.isEmpty(adPluginObject.getHtml())) {
            interstitialListener.onAdLoadFailed(1010, "response: no image or video");
            return;
        }

        if (isImage) {
            AdLog2.d("interstitial-ad", "preload image" + ", " + isVideo);
            ImageLoader loader = ImageLoaderManager.getInstance().getLoader();
            // Only the first image is preloaded.
            String url = adPluginObject.getImage().get(0).getUrl();

            ImageLoadOptions.Builder optionsBuilder = new ImageLoadOptions.Builder();
            optionsBuilder.cacheInMemory(true);
            optionsBuilder.cacheOnDisk(true);
            // Fetches the image into the memory and disk caches without displaying it.
            optionsBuilder.preloadOnly(true);

            // 视频加载封面失败也返回视频，不安装后续加载逻辑
            loader.load(url, optionsBuilder.build(), isVideo ? null : imagePreloadListener());
            
            // Set right after the load is started; mListener measures its elapsed time from here.
            mLastLoadImgMillis = System.currentTimeMillis();
            
            // A video ad does not wait for its cover image, so it is reported loaded right away on
            // the current thread.
            if (isVideo) {
                interstitialListener.onAdLoaded(this);
            }

        } else {
            // With no image, only a video or HTML reaches here, and neither is waited for.
            interstitialListener.onAdLoaded(this);
        }
    }

    private void postUi(final Runnable r) {
        mainHandler.post(r);
    }

    /**
     * Reports the preload outcome together with the time since mLastLoadImgMillis; on success the
     * size is sent as width*height, for example "720*1280". A success with a null bitmap reports
     * nothing. Both paths read adPluginObject, so it must be set before this listener fires.
     */
    public LoadListener mListener = new LoadListener() {
        public void onLoadStart(String url) {

        }

        @Override
        public void onLoadFail(String url, Exception e) {
            AdLoadReporter.reportLoadWithPreload(getAdPlatform(), getFormat(), "fail", "", "", System.currentTimeMillis() - mLastLoadImgMillis, mPlaceId, adPluginObject.getUnitid(), mConfigVer, adPluginObject.getReq_id(), adPluginObject.getImp_id(), getDsp(),  String.valueOf(adPluginObject.getCampaign_id()), String.valueOf(adPluginObject.getCreative_id()),"1");
        }

        public void onLoadCancel(String url) {

        }

        @Override
        public void onLoadSuccess(String url, Bitmap bitmap) {
            if (bitmap != null) {
                AdLoadReporter.reportLoadWithPreload(getAdPlatform(), getFormat(), "suc", bitmap.getWidth() + "*" + bitmap.getHeight(), "", System.currentTimeMillis() - mLastLoadImgMillis, mPlaceId, adPluginObject.getUnitid(), mConfigVer, adPluginObject.getReq_id(), adPluginObject.getImp_id(), getDsp(),  String.valueOf(adPluginObject.getCampaign_id()), String.valueOf(adPluginObject.getCreative_id()),"1");
            }
        }
    };

    /**
     * Handed to AdClickHelper during a click. Only click and need-download events are forwarded to
     * the InterstitialListener; the other events are ignored here.
     */
    public NativeAdListener nativeAdListener = new NativeAdListener() {
        @Override
        public void onAdLoaded(List<AdPluginObject> adPluginObjects) {

        }

        @Override
        public void onAdLoadFailed(int errorCode, String errMsg) {
        }

        @Override
        public void onAdClick(AdPluginObject adPluginObject) {
            if (interstitialListener != null) {
                interstitialListener.onAdClick(ApiInterstitialAd.this);
            }
        }

        @Override
        public void onAdNeedDownload(AdPluginObject adPluginObject, String packageName) {
            if (interstitialListener != null) {
                interstitialListener.onAdNeedDownload(ApiInterstitialAd.this, packageName);
            }
        }

        @Override
        public void onAdImpression(AdPluginObject adPluginObject) {
        }

        @Override
        public void onAdClosed(AdPluginObject adPluginObject) {
        }
    };

    /**
     * Called from the interstitial screen. Imp tells the listener and reports impressions; click
     * reports once per valid click and then opens the link; close only tells the listener.
     */
    @Override
    public void performAction(int action) {
        switch (action) {
            case ACTION_IMP:
                // report imp
                if (interstitialListener != null) {
                    interstitialListener.onAdImpression(this);
                }

                // Reporting needs both the context set by showAd and a loaded ad object.
                if (context != null && adPluginObject != null) {
                    NativeUtils.reportImpressions(context, adPluginObject);
                }
                break;
            case ACTION_ONCLICK:
                //report click
                if (context != null && adPluginObject != null) {
                    // A click rejected by isClickValid ends here, before reporting and before the
                    // link opens; mLastClickMillis advances only after a valid report.
                    if (!NativeUtils.isClickValid(mLastClickMillis))
                        return;
                    NativeUtils.reportClickedImpressions(context, adPluginObject);
                    mLastClickMillis = System.currentTimeMillis();
                }

                // Nothing opens unless both link and action are present, though the click was
                // already reported above.
                if (TextUtils.isEmpty(adPluginObject.getLink()) || TextUtils.isEmpty(adPluginObject.getAction()))
                    return;

                // A short URL already resolved for this ad's unique id is opened directly.
                // Otherwise a loading dialog shows while AdClickHelper resolves the link, and the
                // JumpListener closes it on both success and failure.
                if (adPluginObject.isGpMarketAction()) {
                    // 是否有预解析链接，有就不弹loading
                    boolean hasPrepareGpUrl = !TextUtils.isEmpty(NativeUtils.getGpShortCurUrl(adPluginObject.getUniqueId()));
                    if (hasPrepareGpUrl) {
                        String gpUrl = NativeUtils.getGpShortCurUrl(adPluginObject.getUniqueId());
                        AdClickHelper.newAdClickHelper(context)
                                .onAdClick(gpUrl, adPluginObject, nativeAdListener);
                    } else {
                        LoadingDialogManager.getInstance(context).startLoading(context);
                        AdClickHelper.newAdClickHelper(context)
                                .onAdClick(adPluginObject.getLink(), adPluginObject, nativeAdListener, new JumpListener() {
                                    @Override
                                    public void onJumpToMarketFail() {
                                        LoadingDialogManager.getInstance(context).closeDialog();
                                    }

                                    @Override
                                    public void onJumpToMarketSuccess() {
                                        LoadingDialogManager.getInstance(context).closeDialog();
                                    }
                                });
                    }
                } else {
                    // Other actions open the link as is, with no loading dialog.
                    AdClickHelper.newAdClickHelper(context)
                            .onAdClick(adPluginObject.getLink(), adPluginObject, nativeAdListener);
                }
                break;
            case ACTION_CLOSE:
                // Close interstitial when clicking close button.
                if (interstitialListener != null) {
                    interstitialListener.onAdClosed(this);
                }
                break;
        }
    }

    @Override
    public String getAdPlatform() {
        return platform;
    }

    /**
     * Fails synchronously with 1002 when there is no request or unit id. Otherwise, on a
     * background thread, the callback is installed on requestParam before adPlugin.request is
     * called, so responses arrive through onPluginAdLoaded or onAdLoadFailed. With no adPlugin
     * nothing is requested and no callback fires.
     */
    @Override
    public void loadAd() {
        if (requestParam == null || TextUtils.isEmpty(requestParam.getUnitid())) {
            interstitialListener.onAdLoadFailed(1002, "request or ad unit id is empty, please check");
            return;
        }

        // start loading interstitial
        ThreadManager.executeInBackground(new Runnable() {
            @Override
            public void run() {
                if (adPlugin != null) {
                    requestParam.setCallback(new IAdPluginCallback() {
                        @Override
                        public void onResponse(final List<AdPluginObject> adPluginObjects) {
                            AdLog2.d("interstitial-ad", "load ad success");
                            onPluginAdLoaded(adPluginObjects);
                        }

                        @Override
                        public void onFailure(final int errorCode, final String errMsg) {
                            AdLog2.d("interstitial-ad", "load ad fail :" + errorCode);
                            if (interstitialListener != null) {
                                interstitialListener.onAdLoadFailed(errorCode, errMsg);
                            }
                        }

                        @Override
                        public void onResponseAll(final ApiAdEntity apiAdEntity) {
                        }
                    });
                    adPlugin.request(requestParam);
                }
            }
        });
    }

    /**
     * Orientation and theme follow the ad content. A video, or a first image wider than it is
     * tall, gives ORIENT_PORTRAIT with this ad's theme; anything else gives ORIENT_LANDSCAPE with
     * THEME_BLACK. Example: a 1200*628 image takes the first branch, while a 720*1280 image with
     * no video takes the second.
     */
    @Override
    public void showAd(Context context) {
        // Stored before the check below, so the context is set even when no ad is held.
        this.context = context.getApplicationContext();
        if (adPluginObject == null) {
            return;
        }
        // Registered before the activity starts, because InterstitialActivity looks the ad up
        // through ApiInterstitialObserver by the unique id put in the intent below, and finishes
        // at once when there is no match.
        ApiInterstitialObserver.registerObserver(this);

        Intent intent = new Intent(context, InterstitialActivity.class);

        AdImage image = adPluginObject.getFirstImage();

        AdVideo video = adPluginObject.getVideo();
        if ((video != null && !TextUtils.isEmpty(video.getUrl())) || (image != null && image.getH() < image.getW())) {
            // portrait
            intent.putExtra(InterstitialActivity.EXTRA_ORIENT, InterstitialActivity.ORIENT_PORTRAIT);
            intent.putExtra(InterstitialActivity.EXTRA_THEME, theme);
            AdLog2.d("interstitial-ad", "InterstitialPortraitFragment theme: " + theme);

            if (image != null) {
                AdLog2.d("interstitial-ad", "image:" + image.getW() + " * " + image.getH());
            }

            if (video != null) {
                AdLog2.d("interstitial-ad", "video: " + (video.getUrl()==null?"":video.getUrl()));
            }
        } else {
            AdLog2.d("interstitial-ad", "InterstitialLandscapeFragment");
            // landscape
            intent.putExtra(InterstitialActivity.EXTRA_THEME, ApiInterstitialConfig.THEME_BLACK);
            intent.putExtra(InterstitialActivity.EXTRA_ORIENT, InterstitialActivity.ORIENT_LANDSCAPE);
        }

        // html
        if (!TextUtils.isEmpty(adPluginObject.getHtml())) {
            // HTML content overrides the orientation chosen above but keeps the theme extra
            // already set.
            intent.putExtra(InterstitialActivity.EXTRA_ORIENT, InterstitialActivity.ORIENT_HTML);
        }

        intent.putExtra(InterstitialViewController.EXTRA_AD_IMP_ID, adPluginObject.getUniqueId());
        // Needed because starting an activity from a context that is not an Activity requires a
        // new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    @Override
    public String getDsp() {
        return adPluginObject == null ? "" : adPluginObject.getPlatform();
    }

    @Override
    public Object getOriginalAd() {
        return adPluginObject;
    }

    @Override
    public String getAction() {
        return "";
    }

    @Override
    public String getAdPackageName() {
        return "";
    }

    @Override
    public String getFormat() {
        return "interstitial";
    }

    /**
     * Returns null until an ad object is held. Creative type is 1 for a video ad and 0 otherwise;
     * the theme always goes into the stat map, and isHtml is added only for HTML content.
     */
    @Override
    public ExtraParams getExtraParams() {
        ExtraParams mExtraParams = null;
        if (adPluginObject != null) {
            mExtraParams = new ExtraParams();
            mExtraParams.setReqId(adPluginObject.getReq_id());
            mExtraParams.setImpId(adPluginObject.getImp_id());
            mExtraParams.setCampaign_id(adPluginObject.getCampaign_id());
            mExtraParams.setCreative_id(adPluginObject.getCreative_id());
            mExtraParams.getExtraStatMap().put("theme", String.valueOf(theme));
            mExtraParams.setCreative_type(AdObjectFactory.isVideoAd(adPluginObject) ? 1 : 0);
            if (!TextUtils.isEmpty(adPluginObject.getHtml())) {
                mExtraParams.getExtraStatMap().put("isHtml", "yes");
            }
        }
        return mExtraParams;
    }

    public String getConfigVer() {
        return mConfigVer;
    }

    public void setTaskAct(int taskAct) {
        this.taskAct = taskAct;
    }

    public int getTaskAct() {
        return taskAct;
    }

    public void setTaskCountdown(int taskCountdown) {
        this.taskCountdown = taskCountdown;
    }

    public int getTaskCountdown() {
        return taskCountdown;
    }
}
