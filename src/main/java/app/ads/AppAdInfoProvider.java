/*
 * Answers the ad SDK's questions about the app and the device. Device facts come from the system:
 * Android id, default locale and package info. Feature switches and settings mostly answer false
 * or 0, and both ad server bases are the store's API host. Links open through an ACTION_VIEW
 * intent, which openWebView reuses. Downloads of advertised apps go through the store's download
 * helper, and their state is looked up in the download manager's task list by exact url. Every
 * query reads the one context that the constructor sets through initContext.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Locale;

import app.net.host.HostUrls;
import app.ui.widget.AppDownloadHelper;

import com.ixnobex.feature.ad.remote.config.publish.AdInterstitialController;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import app.download.manager.DownloadManager2;

/**
 * The app's side of the ad SDK: device and app facts, the ad servers (the store's own API host),
 * downloads of advertised apps through the store's download manager, and opening ad links.
 * Third-party network logins and trackers are not here: their calls do nothing.
 */
public class AppAdInfoProvider implements AdSdkManager.AppInfoProvider {

    /**
     * Set by initContext; every package and settings query below reads it.
     */
    public Context context;

    public AppAdInfoProvider(Context context) {
        initContext(context);
    }

    @Override
    public void initLogin(Context context, String applovinKey, String facebookKey) {
    }

    @Override
    public void initTracking(Context context, String gaKey, String devTrackId, boolean isDebug, String channel,
                             String uaChannel, boolean hasLocationPermission) {
    }

    @Override
    public void reportEvent(String placeId, String unitId, String format, String type, String imageWidth,
                            String imageHeight, String hasLoaded, String from, String dspName, String reqId, String impId) {
        // Events are only written to the log; nothing is uploaded from here.
        AdLog2.i("AdEvent", type + " " + placeId + " " + unitId + " " + format + " " + dspName + " " + reqId + " " + impId);
    }

    @Override
    public void initContext(Context context) {
        // Keeps the application context when there is one, so the long-lived provider does not
        // hold the context passed in.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public String getToken() {
        return "";
    }

    @Override
    public String getAppName() {
        // The application label loaded through the package manager, turned into a String.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    @Override
    public String getPackageName() {
        return context.getPackageName();
    }

    @Override
    public String getVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            // "" when the package info cannot be read.
            return "";
        }
    }

    @Override
    public String getAndroidId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never null: a missing id gives "".
        return id == null ? "" : id;
    }

    @Override
    public String getAndroidid() {
        // Both spellings of the interface method answer the same id.
        return getAndroidId();
    }

    @Override
    public String getGaid() {
        return "";
    }

    @Override
    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    @Override
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public String getRegion() {
        // The same country code as getCountry: "IN" for an English-India default locale.
        return Locale.getDefault().getCountry();
    }

    @Override
    public String getChannel() {
        return "";
    }

    /**
     * Read as the placeholder image of ad pictures: none.
     */
    @Override
    public int getSdkLevel() {
        return 0;
    }

    @Override
    public boolean isTestMode() {
        return false;
    }

    @Override
    public boolean isAllowed(String platform) {
        return true;
    }

    @Override
    public boolean isBlocked(String platform) {
        return false;
    }

    @Override
    public boolean hasFlag(String flagName) {
        return false;
    }

    @Override
    public Object getExtras() {
        return null;
    }

    @Override
    public boolean isEnabled(String key) {
        return false;
    }

    @Override
    public float getFloatSetting(String key) {
        return 0;
    }

    @Override
    public int getIntSetting(String key) {
        return 0;
    }

    @Override
    public boolean isOptedOut() {
        return false;
    }

    @Override
    public String getPrimaryBaseUrl() {
        // Primary and secondary both use the same base, so either kind of request reaches one
        // host.
        return HostUrls.getApiBaseUrl();
    }

    @Override
    public String getSecondaryBaseUrl() {
        return HostUrls.getApiBaseUrl();
    }

    @Override
    public int getThemeColor() {
        return Color.WHITE;
    }

    @Override
    public boolean isAutoResize(String placementId) {
        return false;
    }

    @Override
    public int getBannerHeight(String placementId) {
        return 0;
    }

    @Override
    public void openUrl(Context context, String url, String from, boolean newTask, String title, Bundle extras, boolean external) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added then even when newTask is false.
        if (newTask || !(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A link that no installed app can open throws here; the failure is logged and the click
        // goes nowhere.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            AdLog2.e("AppAdInfoProvider", e);
        }
    }

    @Override
    public void openWebView(Context context, String url, String from, boolean newTask, String title, Bundle extras, boolean external) {
        // The link opens in whichever app handles ACTION_VIEW. The from, title, extras and
        // external arguments are not used by openUrl.
        openUrl(context, url, from, newTask, title, extras, external);
    }

    /**
     * The advertised app is downloaded like a store app, under its package name.
     */
    @Override
    public void startDownload(String url, String appName, String packageName, String iconUrl, String versionName,
                              String from, String source, String creativeId, String reqId, String impId, String placementId) {
        // Only these fields are set on the app item; creativeId, reqId, impId and placementId are
        // not used.
        AppDetails app = new AppDetails();
        app.setPackageName(packageName);
        app.setTitle(appName);
        app.setIcon(iconUrl);
        app.setVersionName(versionName);
        app.setDownloadAddress(url);
        AppDownloadHelper.startDownload(app, from, source);
    }

    private DownloadTaskInfo findTask(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // A linear scan over all tasks that returns the first one whose url equals the given url
        // exactly.
        for (DownloadTaskInfo task : DownloadManager2.getInstance().getDownloadTasks().values()) {
            if (url.equals(task.getDownloadUrl())) {
                return task;
            }
        }
        return null;
    }

    @Override
    public boolean hasDownloadTask(String url) {
        return findTask(url) != null;
    }

    @Override
    public boolean isDownloading(String url) {
        DownloadTaskInfo task = findTask(url);
        return task != null && task.isDownloading();
    }

    @Override
    public float getDownloadProgress(String url) {
        DownloadTaskInfo task = findTask(url);
        // An unknown task or a size of 0 or less gives 0 instead of a division by it.
        if (task == null || task.getFileSize() <= 0) {
            return 0;
        }
        // A percent as a float: 2500000 of 10000000 bytes gives 25.0.
        return task.getDownloadSize() * 100f / task.getFileSize();
    }

    @Override
    public boolean isRemoveAdsSupported() {
        return false;
    }

    @Override
    public void openRemoveAds(Context context) {
    }

    @Override
    public void showInterstitial(Context context, String from, String placementId) {
        // context and from are not used; only the placement id reaches the interstitial
        // controller, with false as its second argument.
        AdInterstitialController.INSTANCE.showAd(placementId, false);
    }
}
