/*
 * Manages rewarded video ads per placement id with static maps: a cached loader, a string status
 * (NO_LOAD, LOADING, LOADED), a one-shot load listener, a Runnable run on reward, and a
 * RewardResultCallback. loadAd skips placements already loading or loaded, reports an immediate
 * failure when offline, and otherwise creates and wires a loader on first use, then starts it.
 * showAd takes the ad only when LOADED, resets the status and stores the Runnable. The loader's
 * onAdClosed runs that Runnable only if a reward was granted, passes the reward flag to the result
 * callback, and removes both so they apply to one close.
 */
package com.ixnobex.feature.ad.mediator.publish.wapper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import app.core.ContextHolder;

import app.library.base.common.api.ClientInfo;
import app.base.core.service.locator.ServiceLocator;

import com.ixnobex.feature.ad.mediator.publish.IAdLoader;
import com.ixnobex.feature.ad.mediator.publish.ISPAdManager;
import com.ixnobex.feature.ad.mediator.publish.adobject.IAdObject;
import com.ixnobex.feature.ad.mediator.publish.adobject.IRewardAd;
import com.ixnobex.feature.ad.mediator.util.AdStatUtil;

import java.util.HashMap;
import java.util.Map;

public class RewardHelper {

    /**
     * A placement never loaded has a null status. showAd treats it as NO_LOAD; loadAd treats it as
     * neither loading nor loaded.
     */
    public static final String NO_LOAD = "no_load";
    public static final String LOADING = "loading";
    public static final String LOADED = "loaded";

    public static final ISPAdManager sAdManager = ServiceLocator.get(ISPAdManager.class);
    /**
     * Loaders are created lazily by loadAd and cached only after their listener is attached.
     */
    public static final Map<String, IAdLoader> sAdLoaderMap = new HashMap<>();

    public static final Map<String, String> sAdStatusMap = new HashMap<>();//NO_LOAD 未加载 LOADING 正在加载 LOADED 已加载
    public static final Map<String, AdLoadListener> sLoadListenerMap = new HashMap<>();
    /**
     * Filled by showAd, read and removed by onAdClosed; the Runnable runs only when the close
     * reports a reward.
     */
    public static final Map<String, Runnable> sRewardCallbackMap = new HashMap<>();

    /**
     * Called on close with the reward flag, whether or not a reward was granted.
     */
    public interface RewardResultCallback {
        void onVideoClose(boolean reward);
    }

    /**
     * Each callback is removed after it fires, so it covers a single close.
     */
    public static final Map<String, RewardResultCallback> sRewardResultCallbackMap = new HashMap<>();

    /**
     * Stores the value even if it is null, which clears any earlier listener, unlike
     * NativeHelper.setLoadListener.
     */
    public static void setRewardListener(String placementId, AdLoadListener listener) {
        sLoadListenerMap.put(placementId, listener);
    }

    /**
     * Must be set before the ad closes; onAdClosed looks it up at that moment.
     */
    public static void setRewardResultCallback(String placementId, RewardResultCallback callback) {
        sRewardResultCallbackMap.put(placementId, callback);
    }

    /**
     * Removes all three callbacks for the placement; the status and the cached loader are kept.
     */
    public static void clearListener(String placementId) {
        sLoadListenerMap.remove(placementId);
        sRewardCallbackMap.remove(placementId);
        sRewardResultCallbackMap.remove(placementId);
    }

    /**
     * There is no force option here: a placement in LOADING or LOADED returns at once, and its
     * listener waits for the load in progress.
     */
    public static void loadAd(String placementId) {
        AdStatUtil.logHelperAction("ad_reward_prepare", "start", placementId);
        String adStatus = sAdStatusMap.get(placementId);
        if (TextUtils.equals(adStatus, LOADING) || TextUtils.equals(adStatus, LOADED)) return;

        // When offline, the listener gets false and is removed, the status is left unchanged, and
        // no loader is created.
        if (!isNetworkAvailable()) {
            AdLoadListener adLoadListener = sLoadListenerMap.get(placementId);
            if (adLoadListener != null) {
                adLoadListener.onLoadFinish(false);
                sLoadListenerMap.remove(placementId);
            }
            AdStatUtil.logHelperAction("ad_reward_prepare", "fail", placementId, "no_network");
            return;
        }
        IAdLoader iAdLoader = sAdLoaderMap.get(placementId);
        if (iAdLoader == null) {

            // Context comes from the ClientInfo service here, while isNetworkAvailable uses
            // ContextHolder.
            Context appContext = ServiceLocator.get(ClientInfo.class).getContext();
            iAdLoader = sAdManager.createAdLoader(appContext, placementId);

            // Without a loader, the status stays unchanged and the listener is not called.
            if (iAdLoader == null) {
                return;
            }

            iAdLoader.setListener(new IAdLoader.IAdLoadedListener() {
                @Override
                public void onLoadSuccess() {
                    // LOADED is set before the listener runs, so isLoaded returns true inside
                    // onLoadFinish.
                    sAdStatusMap.put(placementId, LOADED);
                    AdStatUtil.logHelperAction("ad_reward_prepare", "suc", placementId);
                    AdLoadListener adLoadListener = sLoadListenerMap.get(placementId);
                    if (adLoadListener != null) {
                        adLoadListener.onLoadFinish(true);
                        sLoadListenerMap.remove(placementId);
                    }
                }

                @Override
                public void onLoadError(int errorCode, String msg) {
                    sAdStatusMap.put(placementId, NO_LOAD);
                    // The reason reflects the network at the time of the error: offline logs
                    // "no_network", otherwise "no_fill".
                    String subReason = "no_fill";
                    if (!isNetworkAvailable()) {
                        subReason = "no_network";
                    }
                    AdStatUtil.logHelperAction("ad_reward_prepare", "fail", placementId, subReason);
                    AdLoadListener adLoadListener = sLoadListenerMap.get(placementId);
                    if (adLoadListener != null) {
                        adLoadListener.onLoadFinish(false);
                        sLoadListenerMap.remove(placementId);
                    }
                }

                @Override
                public void onAdClosed(IAdObject iAdObject, boolean rewarded) {
                    // With rewarded=true the Runnable runs and is then removed; with false it is
                    // removed without running. The result callback gets the flag in both cases.
                    Runnable rewardCallback = sRewardCallbackMap.get(placementId);
                    if (rewardCallback != null) {
                        if (rewarded) {
                            rewardCallback.run();
                        }
                        sRewardCallbackMap.remove(placementId);
                    }

                    RewardResultCallback resultCallback = sRewardResultCallbackMap.get(placementId);
                    if (resultCallback != null) {
                        resultCallback.onVideoClose(rewarded);
                        sRewardResultCallbackMap.remove(placementId);
                    }
                }

                @Override
                public void onClicked(IAdObject iAdObject) {

                }
            });

            // Cached only after the listener is attached, so every cached loader reports its
            // events to these maps.
            sAdLoaderMap.put(placementId, iAdLoader);
        }
        // LOADING is set before loadAd, so a callback delivered during loadAd is not overwritten
        // by this line.
        sAdStatusMap.put(placementId, LOADING);
        iAdLoader.loadAd();
    }

    public static boolean isLoaded(String placementId) {
        return TextUtils.equals(sAdStatusMap.get(placementId), LOADED);
    }

    /**
     * Returns false for a placement never loaded, since its status is null rather than NO_LOAD.
     */
    public static boolean isNoAd(String placementId) {
        return TextUtils.equals(sAdStatusMap.get(placementId), NO_LOAD);
    }

    public static boolean isLoading(String placementId) {
        return TextUtils.equals(sAdStatusMap.get(placementId), LOADING);
    }

    public static void showAd(Activity activity, String placementId) {
        showAd(activity, placementId, null);
    }

    /**
     * A null status is mapped to NO_LOAD, so the switch always finds a case. LOADING and NO_LOAD
     * only log the failure reason; LOADED takes the ad from the loader and shows it.
     */
    public static void showAd(Activity activity, String placementId, Runnable callback) {
        AdStatUtil.logHelperAction("ad_reward_show", "start", placementId);
        String loaderStatus = sAdStatusMap.get(placementId);
        if (loaderStatus == null) {
            loaderStatus = NO_LOAD;
        }
        switch (loaderStatus) {
            case LOADING:
                AdStatUtil.logHelperAction("ad_reward_show", "fail", placementId, "loading");
                break;
            case LOADED:
                // Reset before showing, so a loadAd right after showAd starts a fresh load instead
                // of returning early.
                sAdStatusMap.put(placementId, NO_LOAD);
                IAdLoader iAdLoader = sAdLoaderMap.get(placementId);
                if (iAdLoader != null) {
                    IAdObject iAdObject = iAdLoader.getAd();
                    if (iAdObject instanceof IRewardAd) {
                        ((IRewardAd) iAdObject).showAd(activity);
                        // The callback is stored only when the object is an IRewardAd. A null
                        // callback stores null, so no Runnable runs on close.
                        sRewardCallbackMap.put(placementId, callback);
                    }
                    AdStatUtil.logHelperAction("ad_reward_show", "suc", placementId);
                }
                break;
            case NO_LOAD:
                String subReason = "no_fill";
                // Same reason rule as a load failure: offline logs "no_network", otherwise
                // "no_fill".
                if (!isNetworkAvailable()) {
                    subReason = "no_network";
                }
                AdStatUtil.logHelperAction("ad_reward_show", "fail", placementId, subReason);
                break;
        }
    }

    /**
     * Returns true only when an active network exists and reports itself available.
     */
    public static boolean isNetworkAvailable() {
        Context context = ContextHolder.getAppContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }
}
