/*
 * Wraps one AdPluginObject as a banner and renders it into a caller's FrameLayout. showAd renders
 * the content: an HTML creative goes into a WebView, otherwise the first image goes into an
 * ImageView, and with neither the container gets the default background. It then registers the
 * container with BannerAd, reports the show and adds the feedback icon. Image loads report start
 * at most once and fail or success at most once, guarded by the loading and loadFinished flags
 * shared between renderAd, loadImage and imageListener. HTML navigations count as clicks only
 * after a recent touch and outside the invalid-click window; they are then routed to the store, a
 * market intent or a landing page.
 */
package ad.nativead.adapter;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixnobex.feature.ad.mediator.publish.ExtraParams;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdRequestInfo;
import com.ixnobex.feature.ad.mediator.publish.adobject.IBannerAd;
import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.ad.sdk.R;
import com.ixnobex.feature.adshark.impl.banner.BannerAd;
import com.ixnobex.feature.adshark.utils.AndroidUtil;
import com.ixnobex.feature.adshark.utils.NativeUtils;
import com.ixnobex.library.base.imageload.ImageLoadOptions;

import java.util.List;

import app.ads.AdLoadReporter;
import app.ads.AdSdkManager;
import app.ads.ImageOptionsFactory;
import ad.feedback.AdFeedbackHelper;
import app.ads.report.AdClickReporter;
import app.core.image.DataLoadListener;
import app.core.image.ImageLoaderManager;

public class PluginBannerAd implements IBannerAd {

    private AdPluginObject pluginObject;
    private String adPlatform;
    private BannerAd bannerAd;
    private String configVer;
    private AdRequestInfo requestInfo;

    public PluginBannerAd(AdPluginObject pluginObject, BannerAd bannerAd, String configVer, String adPlatform, AdRequestInfo requestInfo) {
        this.pluginObject = pluginObject;
        this.bannerAd = bannerAd;
        this.configVer = configVer;
        this.adPlatform = adPlatform;
        this.requestInfo = requestInfo;
    }

    /**
     * Package-private; set by BannerAdAdapter after the first impression so repeats are not
     * forwarded.
     */
    boolean impressed;

    @Override
    public void destroyAd() {
        // The only task ever posted on this handler is touchResetTask, so this cancels a pending
        // touch reset; it does not stop the WebView or image loads.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public String getAction() {
        // These getters return "" instead of null when no plugin object is held.
        if (pluginObject == null) {
            return "";
        }
        return pluginObject.getAction();
    }

    @Override
    public String getAdPackageName() {
        if (pluginObject == null) {
            return "";
        }
        return pluginObject.getApp_bundle();
    }

    @Override
    public String getAdPlatform() {
        return adPlatform;
    }

    @Override
    public String getFormat() {
        return "banner";
    }

    @Override
    public String getDsp() {
        return pluginObject == null ? "" : pluginObject.getPlatform();
    }

    @Override
    public ExtraParams getExtraParams() {
        // Returns null, not an empty ExtraParams, when no plugin object is held.
        ExtraParams extraParams = null;
        if (pluginObject != null) {
            extraParams = new ExtraParams();
            extraParams.setReqId(pluginObject.getReq_id());
            extraParams.setImpId(pluginObject.getImp_id());
            extraParams.setCampaign_id(pluginObject.getCampaign_id());
            extraParams.setCreative_id(pluginObject.getCreative_id());
        }
        return extraParams;
    }

    @Override
    public Object getOriginalAd() {
        return pluginObject;
    }

    @Override
    public void showAd(final Context context, final FrameLayout container) {
        // With any input or bannerAd missing, nothing is rendered and no show is reported.
        if (pluginObject == null || context == null || container == null) {
            return;
        }
        if (bannerAd == null) {
            return;
        }

        renderAd(context, container);

        // The show is reported right after rendering starts, before any image has finished
        // loading.
        AdClickReporter.getInstance().onAdShow(
                pluginObject.getApp_bundle(),
                pluginObject.getReq_id(),
                pluginObject.getImp_id());

        AdFeedbackHelper.addFeedbackIcon(container, requestInfo, pluginObject);
    }

    /**
     * Built in renderAd and reused by loadImage for the auto-resize path.
     */
    private ImageLoadOptions imageOptions;

    private void renderAd(final Context context, final FrameLayout container) {
        if (container == null) {
            return;
        }

        // Clearing first means showing again into the same container replaces the old content
        // instead of stacking on it.
        container.removeAllViews();

        // HTML wins over images. With neither, only the background is set, but the container is
        // still registered below.
        if ((pluginObject.getImage() == null || pluginObject.getImage().isEmpty())
                && TextUtils.isEmpty(pluginObject.getHtml())) {
            container.setBackgroundResource(R.color.default_bg_color);
        } else {
            if (!TextUtils.isEmpty(pluginObject.getHtml())) {
                loadHtmlAd(container, context, pluginObject.getHtml());
            } else {
                final ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                imageOptions = ImageOptionsFactory.getOptions(context, 0, false);

                // When auto-resize is on for the placement, loadImage resizes the container to the
                // image's aspect ratio; otherwise the image is loaded into the container as sized.
                boolean oneTimeShow = AdSdkManager.getInstance().getConfig().isAutoResize(pluginObject.getPlacement_id());

                if (oneTimeShow) {
                    // The tag holds the height saved by an earlier successful loadImage. It is
                    // restored before loading, and the load is posted so the layout can apply that
                    // height before loadImage reads the image view's width.
                    if (container.getTag() != null) {
                        container.getLayoutParams().height = (int) container.getTag();
                        container.post(new Runnable() {
                            @Override
                            public void run() {
                                loadImage(container, imageView);
                            }
                        });
                    } else {
                        loadImage(container, imageView);
                    }
                } else {
                    // Same start-report guard as in loadImage, so a re-render while loading or
                    // after finishing does not report start again.
                    if (!loading && !loadFinished) {
                        loading = true;
                        AdLoadReporter.reportLoad(getAdPlatform(), getFormat(),
                                "start", "", "", 0,
                                pluginObject.getPlacement_id(), pluginObject.getUnitid(), this.configVer,
                                pluginObject.getReq_id(), pluginObject.getImp_id(),
                                getDsp(), String.valueOf(pluginObject.getCampaign_id()),
                                String.valueOf(pluginObject.getCreative_id()));
                        startTime = System.currentTimeMillis();
                    }
                    // Uses the shared imageListener directly, so this path never resizes the
                    // container.
                    ImageLoaderManager.getInstance().getLoader().load(pluginObject.getImage().get(0).getUrl(), imageView, imageOptions, imageListener);
                }
            }
        }

        bannerAd.registerView(pluginObject, container, null);
    }

    /**
     * Set by the touch listener and cleared 500 ms later by touchResetTask, or earlier when a
     * navigation consumes it.
     */
    private boolean touched = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private void loadHtmlAd(final FrameLayout container, final Context context, String html) {
        final WebView webView = new WebView(context);
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setScrollContainer(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.resumeTimers();
        container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String uri) {
                // Returning true cancels the navigation, so URL loads without a touch in the last
                // 500 ms are blocked.
                if (!touched) {
                    return true;
                }
                // The touch is consumed so one tap allows at most one navigation.
                touched = false;

                if (TextUtils.isEmpty(uri)) {
                    // An empty URI is left to the WebView's default handling.
                    return false;
                }

                // A tap inside the invalid-click window is swallowed. For example, if
                // getInvalidClickMillis returned 1000, a tap 600 ms after the last counted click
                // is cancelled and not reported.
                if (!isClickWindowPassed()) {
                    return true;
                }

                // The listener is notified and impressions reported before lastClickTime is
                // updated, so only counted clicks restart the window.
                bannerAd.getListener().onAdClick(pluginObject);

                NativeUtils.reportClickedImpressions(context, pluginObject);
                lastClickTime = System.currentTimeMillis();

                if (isPlayStoreLink(uri)) {
                    // Google Play 的链接直接用播放商店打开
                    startViewIntent(uri, container.getContext().getApplicationContext());
                } else if (uri.startsWith("market")) {
                    tryStartIntent(container.getContext().getApplicationContext(), null, uri);
                } else {
                    openLandingPage(container.getContext(), uri);
                }

                return true;
            }
        });

        // Returns false so the WebView still handles the touch itself.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mainHandler.removeCallbacks(touchResetTask);
                touched = true;
                mainHandler.postDelayed(touchResetTask, 500);
                return false;
            }
        });

        // The fragment is wrapped in a minimal page and loaded with a null base URL.
        String data = "<html><body>" + html + "</body></html>";
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

        // Posted so the container has its laid-out height. For example, height 300 with a
        // configured banner height of 250 gives scale 1.2 and s = 120 - 6 = 114 percent. A config
        // of 0, or s at or below 0, leaves the default scale.
        container.post(new Runnable() {
            @Override
            public void run() {
                int width = AdSdkManager.getInstance().getConfig().getBannerHeight(pluginObject.getPlacement_id());
                float scale = 0;
                if (width != 0) {
                    scale = container.getHeight() / (float) width;
                }
                if (scale != 0) {
                    int s = (int) (scale * 100) - 6;
                    if (s > 0) {
                        webView.setInitialScale(s);
                    }
                }
            }
        });
    }

    /**
     * Ends the touch window that the touch listener opened.
     */
    private Runnable touchResetTask = new Runnable() {
        @Override
        public void run() {
            touched = false;
        }
    };

    /**
     * Starts at 0, so the first click is measured against the epoch and passes any realistic
     * window.
     */
    private long lastClickTime;

    private boolean isClickWindowPassed() {
        // Strictly greater, so a click exactly at the window's end is still rejected.
        return System.currentTimeMillis() - lastClickTime > NativeUtils.getInvalidClickMillis();
    }

    private void openLandingPage(Context context, String link) {
        AdSdkManager.getInstance().getConfig().openUrl(context, link, "ad", false, "", null, false);
    }

    private boolean isPlayStoreLink(String clickUrl) {
        // Both substrings may appear anywhere in the URL.
        return clickUrl.contains("play.google.com") && clickUrl.contains("id=");
    }

    /**
     * Pins the intent to the com.android.vending activity when it resolves; otherwise the system
     * picks a handler. Launch failures are only printed.
     */
    private void startViewIntent(String clickUrl, Context mContext) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        PackageManager manager = mContext.getPackageManager();
        List<ResolveInfo> info = manager.queryIntentActivities(intent, 0);
        for (ResolveInfo aninfo : info) {
            if ("com.android.vending".equals(aninfo.activityInfo.packageName)) {
                intent.setClassName(aninfo.activityInfo.packageName, aninfo.activityInfo.name);
                break;
            }
        }
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * NEW_TASK is added only for an Application context, which this class passes in. The activity
     * starts only if AndroidUtil.isExistIntent accepts the intent, and the return value tells
     * whether it started. A null pack leaves the intent without a package restriction.
     */
    private boolean tryStartIntent(Context context, String pack, String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        boolean ret = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (!TextUtils.isEmpty(pack)) {
            intent.setPackage(pack);
        }
        Uri data = Uri.parse(uri);
        intent.setData(data);
        try {
            if (AndroidUtil.isExistIntent(context, intent)) {
                context.startActivity(intent);
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Shared outcome reporter. Once loadFinished is set, no further fail, success or start reports
     * are sent for this wrapper.
     */
    DataLoadListener imageListener = new DataLoadListener() {
        @Override
        public void onLoadFail(String url, Exception e) {
            if (!loadFinished) {
                loadFinished = true;
                loading = false;
                AdLoadReporter.reportLoad(getAdPlatform(), getFormat(),
                        "fail", "", "", System.currentTimeMillis() - startTime,
                        pluginObject.getPlacement_id(), pluginObject.getUnitid(), pluginObject.getApp_ver(),
                        pluginObject.getReq_id(), pluginObject.getImp_id(),
                        getDsp(), String.valueOf(pluginObject.getCampaign_id()),
                        String.valueOf(pluginObject.getCreative_id()));
            }
        }

        @Override
        public void onLoadSuccess(String url, Bitmap bitmap) {
        }

        @Override
        public void onLoadSuccess(String url, Bitmap bitmap, Object extra) {
            // A success with neither a bitmap nor a GIF drawable returns early, leaving loading
            // true and loadFinished false.
            if (bitmap == null && !(extra instanceof com.bumptech.glide.load.resource.gif.GifDrawable)) {
                return;
            }

            if (!loadFinished) {
                loadFinished = true;
                loading = false;
                int width = 0;
                int height = 0;
                if (bitmap != null) {
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                } else if (extra instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                    com.bumptech.glide.load.resource.gif.GifDrawable gifDrawable = (com.bumptech.glide.load.resource.gif.GifDrawable) extra;
                    width = gifDrawable.getIntrinsicWidth();
                    height = gifDrawable.getIntrinsicHeight();
                }
                // Reports size as width*height, for example 320*50, and the GIF marker as "1" or
                // "".
                String isGif = extra instanceof com.bumptech.glide.load.resource.gif.GifDrawable ? "1" : "";
                AdLoadReporter.reportLoad(getAdPlatform(), getFormat(),
                        "suc", width + "*" + height, isGif, System.currentTimeMillis() - startTime,
                        pluginObject.getPlacement_id(), pluginObject.getUnitid(), pluginObject.getApp_ver(),
                        pluginObject.getReq_id(), pluginObject.getImp_id(),
                        getDsp(), String.valueOf(pluginObject.getCampaign_id()),
                        String.valueOf(pluginObject.getCreative_id()));
            }
        }
    };

    /**
     * Set by the first reported outcome and never reset, so every report path stays silent after
     * it.
     */
    private boolean loadFinished;
    private boolean loading;

    /**
     * Loads the first image and, on success, resizes the container to the image's aspect ratio
     * before passing the result to imageListener.
     */
    private void loadImage(final FrameLayout container, final ImageView imageView) {

        if (!loading && !loadFinished) {
            loading = true;
            AdLoadReporter.reportLoad(getAdPlatform(), getFormat(),
                    "start", "", "", 0,
                    pluginObject.getPlacement_id(), pluginObject.getUnitid(), this.configVer,
                    pluginObject.getReq_id(), pluginObject.getImp_id(),
                    getDsp(), String.valueOf(pluginObject.getCampaign_id()),
                    String.valueOf(pluginObject.getCreative_id()));
            startTime = System.currentTimeMillis();
        }

        ImageLoaderManager.getInstance().getLoader().load(
                pluginObject.getImage().get(0).getUrl(),
                imageView, imageOptions,
                new DataLoadListener() {
                    @Override
                    public void onLoadFail(String url, Exception e) {
                        imageListener.onLoadFail(url, e);
                    }

                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                    }

                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap, Object extra) {
                        int width = 0;
                        int height = 0;
                        if (bitmap != null) {
                            width = bitmap.getWidth();
                            height = bitmap.getHeight();
                        } else if (extra instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                            com.bumptech.glide.load.resource.gif.GifDrawable gifDrawable = (com.bumptech.glide.load.resource.gif.GifDrawable) extra;
                            width = gifDrawable.getIntrinsicWidth();
                            height = gifDrawable.getIntrinsicHeight();
                        }
                        // A zero width skips both the resize and the success report, which also
                        // avoids dividing by zero below.
                        if (width == 0) {
                            return;
                        }
                        // Saves the pre-resize height in the tag; renderAd restores it on the next
                        // show. For example, a 1080-wide view and a 640x100 image give
                        // 1080*100/640 = 168.75, so the height becomes 168.
                        container.setTag(container.getHeight());
                        container.getLayoutParams().height = (int) ((float) imageView.getWidth() * height / width);
                        container.setBackgroundColor(Color.TRANSPARENT);
                        imageListener.onLoadSuccess(url, bitmap, extra);
                    }
                });
    }

    /**
     * Set when start is reported; the fail and success reports send the time elapsed since then.
     */
    private long startTime;

}
