/*
 * Holds the process-wide host configuration for the ad code. One instance is reached through
 * getInstance. setConfig stores the AppInfoProvider and registers a bridge with AbilitySupport, so
 * its Android ID and GAID lookups are answered by the stored provider. Other classes read the
 * provider through getConfig, which returns null until setConfig has run.
 */
package app.ads;

import android.content.Context;

import com.ixnobex.feature.adshark.utils.AbilitySupport;

public class AdSdkManager {


    /**
     * The JVM creates the instance only when this holder class is first loaded, which happens on
     * the first getInstance call.
     */
    public static class SingletonHolder {
        public static AdSdkManager instance = new AdSdkManager();
    }


    public static AdSdkManager getInstance() {
        return SingletonHolder.instance;
    }


    /**
     * Stays null until setConfig is called. The image and adapter factories dereference it without
     * a null check.
     */
    public AppInfoProvider config;


    public void setConfig(AppInfoProvider config) {
        this.config = config;

        // The callback reads the field through configOf on each lookup instead of capturing the
        // argument, so every lookup uses whatever provider the manager holds at that moment.
        AbilitySupport.getInstance().setAbilitySupport(new AbilitySupport.IAbilitySupport() {
            @Override
            public String getAndroidid() {
                // Calls getAndroidid, not getAndroidId; the interface declares both.
                return configOf(AdSdkManager.this).getAndroidid();

            }

            @Override
            public String getGaid() {
                return configOf(AdSdkManager.this).getGaid();
            }
        });

    }



    public AppInfoProvider getConfig() {
        return config;
    }

    /**
     * The contract the host app implements to supply identity, locale, settings, navigation and
     * download services to the ad code.
     */
    public interface AppInfoProvider {

        void initLogin(Context context, String applovinKey, String facebookKey);

        void initTracking(Context context, String gaKey, String devTrackId, boolean isDebug, String channel, String uaChannel, boolean hasLocationPermission);

        void reportEvent(String placeId, String unitId, String format, String type, String imageWidth, String imageHeight, String hasLoaded, String from, String dspName, String reqId, String impId);

        void initContext(Context context);

        Context getContext();

        boolean isDebug();

        String getToken();

        String getAppName();

        String getPackageName();

        String getVersion();

        String getAndroidId();

        String getAndroidid();
        
        String getGaid(); 

        String getCountry();

        String getLanguage();

        String getRegion();

        String getChannel();

        int getSdkLevel();

        boolean isTestMode();

        boolean isAllowed(String platform);

        boolean isBlocked(String platform);

        boolean hasFlag(String flagName);

        Object getExtras();

        boolean isEnabled(String key);

        float getFloatSetting(String key);

        int getIntSetting(String key);

        boolean isOptedOut();

        String getPrimaryBaseUrl();

        String getSecondaryBaseUrl();

        int getThemeColor();

        boolean isAutoResize(String placementId);

        int getBannerHeight(String placementId);

        void openUrl(Context context, String url, String from, boolean newTask, String title, android.os.Bundle extras, boolean external);

        void openWebView(Context context, String url, String from, boolean newTask, String title, android.os.Bundle extras, boolean external);

        void startDownload(String url, String appName, String packageName, String iconUrl, String versionName, String from,
                           String source, String creativeId, String reqId, String impId, String placementId);

        boolean hasDownloadTask(String url);

        boolean isDownloading(String url);

        float getDownloadProgress(String url);

        boolean isRemoveAdsSupported();

        void openRemoveAds(Context context);

        void showInterstitial(Context context, String from, String placementId);
    }

    /**
     * Static accessor for the field, used by the AbilitySupport callback above.
     */
    public static AppInfoProvider configOf(AdSdkManager manager) {
        return manager.config;
    }
}
