/*
 * Routes one ad click to an app deep link, an APK download callback, an external browser, the Play
 * Store, or, as a last resort, a hidden WebView that follows the click URL's redirects. onAdClick
 * tries these in a fixed order and stops at the first that succeeds. It stores the ad and
 * listeners in fields that launchGooglePlay and mAdClickWebViewClient read later. For store ads
 * sent to the WebView, a 20-second TimeoutMonitor runs: reaching a Play link stops it and reports
 * success to the JumpListener, while a timeout or page error reports failure.
 */
package com.ixnobex.feature.adshark.utils;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.adshark.impl.JumpListener;
import com.ixnobex.feature.adshark.impl.NativeAdListener;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdClickHelper {

    public Context mContext;
    public WebView mAdClickWebView;
    public AdPluginObject mAdInfo;
    public NativeAdListener mListener;
    /**
     * Only the four-argument onAdClick sets this; the three-argument overload keeps whatever
     * listener an earlier call left here.
     */
    public JumpListener mJumpListener;
    public TimeoutMonitor mTimeoutMonitor;

    /*
     * 维护所有webview的list
     */
    public static Set<SoftReference<WebView>> sWebViewRefSet = new HashSet<>();

    public static AdClickHelper newAdClickHelper(Context ctx) {
        return new AdClickHelper(ctx);
    }

    public AdClickHelper(Context ctx) {
        mContext = ctx;

        init();
    }

    public void init() {
        // 20 * 1000 ms is 20 seconds; if nothing stops the monitor first, the JumpListener hears
        // onJumpToMarketFail.
        mTimeoutMonitor = new TimeoutMonitor(20 * 1000, new Runnable() {
            @Override
            public void run() {
                if (mJumpListener != null) {
                    mJumpListener.onJumpToMarketFail();
                }
            }
        });
    }

    /**
     * A null adInfo is ignored and no listener is told. Otherwise the listener hears onAdClick
     * first, then these are tried in order: deep link, APK, browser, Play link or market deep
     * link, and finally the WebView. For example, a store ad whose URL is an ad-network redirect
     * passes through every check, loads in the WebView and starts the timer.
     */
    public void onAdClick(String url, AdPluginObject adInfo, NativeAdListener listener) {
        if (adInfo == null) {
            return;
        }

        mAdInfo = adInfo;
        mListener = listener;
        if (mListener != null) {
            mListener.onAdClick(adInfo);
        }

        if (mAdInfo.isDeepLinkAction()) {
            // A deep link that no app can handle is not final: control goes on to the APK, browser
            // and store checks below.
            if (launchApp(mContext, adInfo.getApp_bundle(), adInfo.getDeep_link())) {
                return;
            }
        }

        if (mAdInfo.isApkAction()) {
            if (listener != null) {
                listener.onAdNeedDownload(adInfo, url);
            }
            return;
        }

        if (mAdInfo.isBrowserAction()) {
            launchBrowser(url);
            return;
        }

        if (mAdInfo.isGpMarketAction()) {
            // gp link
            if (isGooglePlayLink(url)) {
                launchGooglePlay(url);
                return;
            }


            // market link
            if (launchApp(mContext, "", adInfo.getDeep_link())) {
                // The empty package lets any app that handles the market deep link take it; stop()
                // clears any countdown still pending on this monitor before success is reported.
                mTimeoutMonitor.stop();
                if (mJumpListener != null) {
                    mJumpListener.onJumpToMarketSuccess();
                }
                return;
            }
        }

        // Each click that reaches this point gets a new WebView, and mAdClickWebViewClient decides
        // where each of its redirects goes.
        initAdClickWebView();
        mAdClickWebView.loadUrl(url);

        if (mAdInfo.isGpMarketAction()) {
            mTimeoutMonitor.start();
        }
    }

    public void onAdClick(String url, AdPluginObject adInfo, NativeAdListener listener, JumpListener jumpListener) {
        mJumpListener = jumpListener;
        onAdClick(url, adInfo, listener);
    }

    /**
     * A plain implicit VIEW intent lets the system pick or ask for a handler. NEW_TASK is added
     * because mContext may not be an Activity, and any failure is only logged.
     */
    private void openSystemSelection(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when at least one activity matches the intent and startActivity does not
     * throw; an empty deep link returns false at once.
     */
    private boolean launchApp(Context context, String appPackage, String deppLink) {
        if (TextUtils.isEmpty(deppLink)) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // such as "com.example.app" :m pakage name of app
        if (!TextUtils.isEmpty(appPackage)) {
            intent.setPackage(appPackage);
        }

        // such as "myapp://page?id=1234" deeplink.
        intent.setData(Uri.parse(deppLink));

        try {
            if (AndroidUtil.isExistIntent(context, intent)) {
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Saves the URL under the ad's unique id, stops the timeout and reports success before the
     * store is opened, so success is reported even if startActivity then fails.
     */
    private void launchGooglePlay(String url) {
        if (mAdInfo != null) {
            NativeUtils.setGpShortCurUrl(mAdInfo.getUniqueId(), url);
        }
        mTimeoutMonitor.stop();
        if (mJumpListener != null) {
            mJumpListener.onJumpToMarketSuccess();
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        PackageManager pm = mContext.getPackageManager();
        // If the Play Store package is among the matching activities, the intent is pinned to its
        // activity so no chooser appears; otherwise it stays implicit.
        List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo info : appList) {
            if ("com.android.vending".equals(info.activityInfo.packageName)) {
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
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
     * JavaScript is on so that script-driven redirects run, and network images are blocked because
     * this view is not added to any layout here.
     */
    private void initAdClickWebView() {
        mAdClickWebView = new WebView(mContext);
        sWebViewRefSet.add(new SoftReference<>(mAdClickWebView));

        WebSettings settings = mAdClickWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(true);
        mAdClickWebView.setWebViewClient(mAdClickWebViewClient);
    }


    /**
     * Finds activities that view text/html at this URI and starts the first whose package has a
     * launch intent, retargeted to view the URI with that exact component. With no matches, or on
     * an exception, it falls back to openSystemSelection. If no package has a launch intent,
     * nothing is opened.
     */
    private void launchBrowser(String adUrl) {
        if (TextUtils.isEmpty(adUrl)) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        PackageManager pm = mContext.getPackageManager();

        Uri uri = Uri.parse(adUrl);
        intent.setDataAndType(uri, "text/html");

        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        if (list == null || list.size() == 0) {
            // 没有和默认浏览器
            openSystemSelection(adUrl);
            return;
        }
        try {
            for (ResolveInfo curInfo : list) {
                String activityName = curInfo.activityInfo.name;
                String packageName = curInfo.activityInfo.packageName;
                Intent launchInetnt = pm.getLaunchIntentForPackage(packageName);
                ComponentName cn = new ComponentName(packageName, activityName);
                if (launchInetnt != null) {
                    launchInetnt.setAction(Intent.ACTION_VIEW);
                    launchInetnt.addCategory(Intent.CATEGORY_BROWSABLE);
                    launchInetnt.setComponent(cn);
                    launchInetnt.setData(uri);
                    launchInetnt.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    launchInetnt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchInetnt.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    launchInetnt.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    mContext.startActivity(launchInetnt);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            openSystemSelection(adUrl);
        }
    }

    public WebViewClient mAdClickWebViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        // Returns true for every navigation, so the WebView never loads a URL on its own. For APK
        // ads only URLs containing ".apk" reach the listener and the rest are dropped. Otherwise
        // Play links go to the store, and any other URL is loaded again in the same view, so
        // redirects keep being followed.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (mAdInfo.isApkAction()) {
                if (url.contains(".apk") && mListener != null) {

                    mListener.onAdNeedDownload(mAdInfo, url);
                }
                return true;
            }

            if (isGooglePlayLink(url)) {
                launchGooglePlay(url);
                return true;
            }

            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error, including one on an intermediate redirect, counts as a failed jump
            // to the market.
            if (mJumpListener != null) {
                mJumpListener.onJumpToMarketFail();
            }
        }
    };

    public static boolean isGooglePlayLink(String adUrl) {
        if (TextUtils.isEmpty(adUrl)) {
            return false;
        }

        Uri uri = Uri.parse(adUrl);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if ("play.google.com".equals(host)
            || "market.android.com".equals(host)
            || "market".equals(scheme)) {

            return true;
        }

        return false;
    }

    public static void setInvalidClickMillis(long millis) {
        NativeUtils.setInvalidClickMillis(millis);
    }
}
