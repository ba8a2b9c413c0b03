/*
 * Keeps native ads cached per placement id in static maps: one loader per placement, a load status
 * of NO_LOAD, LOADING or LOADED, and at most one pending AdLoadListener. loadAd checks the status,
 * creates and caches a loader on first use through createLoader, marks the placement LOADING and
 * starts the load. The loader's listener then sets LOADED or NO_LOAD, notifies the pending
 * listener once and drops it. getAd takes the ad from the loader and resets the status, so the
 * next loadAd starts a fresh load.
 */
package com.ixnobex.feature.ad.mediator.publish.wapper;

import app.core.ContextHolder;

import app.base.core.service.locator.ServiceLocator;

import com.ixnobex.feature.ad.mediator.publish.IAdLoader;
import com.ixnobex.feature.ad.mediator.publish.ISPAdManager;
import com.ixnobex.feature.ad.mediator.publish.RequestParams;
import com.ixnobex.feature.ad.mediator.publish.adobject.IAdObject;
import com.ixnobex.feature.ad.mediator.util.AdStatUtil;

import java.util.HashMap;
import java.util.Map;

public class NativeHelper {

    /**
     * A placement absent from sAdStatusMap is treated like NO_LOAD by loadAd.
     */
    public static final int NO_LOAD = 0;
    public static final int LOADING = 1;
    public static final int LOADED = 2;

    /**
     * Looked up once, when the class is first initialized, and reused by every createLoader call.
     */
    public static final ISPAdManager sAdManager = ServiceLocator.get(ISPAdManager.class);
    /**
     * Filled lazily by loadAd, which stores a loader only after createLoader returned one; entries
     * are never removed here.
     */
    public static final Map<String, IAdLoader> sAdLoaderMap = new HashMap<>();

    public static final Map<String, Integer> sAdStatusMap = new HashMap<>();//0是未加载 1 正在加载 2 已加载
    /**
     * Holds at most one pending listener per placement: a newer registration replaces the older,
     * and the entry is removed before it is notified, so it fires at most once per load.
     */
    public static final Map<String, AdLoadListener> sLoadListenerMap = new HashMap<>();


    /**
     * Asks the manager for a loader bound to the application context and wires its callbacks to
     * sAdStatusMap and sLoadListenerMap. It returns null when the manager gives no loader. It does
     * not cache the loader; loadAd does.
     */
    public static IAdLoader createLoader(String placementId) {
        IAdLoader adLoader = sAdManager.createAdLoader(ContextHolder.getAppContext(), placementId);
        if(adLoader != null) {
            adLoader.setListener(new IAdLoader.IAdLoadedListener() {
                @Override
                public void onLoadSuccess() {
                    // Status is set before the listener runs, so a listener that calls loadAd
                    // again sees LOADED and returns early.
                    sAdStatusMap.put(placementId, LOADED);
                    AdLoadListener adLoadListener = sLoadListenerMap.get(placementId);
                    if(adLoadListener != null) {
                        // The entry is removed before the call, so a listener that registers a new
                        // listener inside onLoadFinish keeps that new registration.
                        sLoadListenerMap.remove(placementId);
                        adLoadListener.onLoadFinish(true);
                    }
                    AdStatUtil.logHelperAction("ad_native_prepare", "suc", placementId);
                }

                @Override
                public void onLoadError(int errorCode, String msg) {
                    // Resetting to NO_LOAD lets the next plain loadAd retry without force.
                    sAdStatusMap.put(placementId, NO_LOAD);
                    AdLoadListener adLoadListener = sLoadListenerMap.get(placementId);
                    if(adLoadListener != null) {
                        sLoadListenerMap.remove(placementId);
                        adLoadListener.onLoadFinish(false);
                    }
                    AdStatUtil.logHelperAction("ad_native_prepare", "fail", placementId);
                }

                // Close and click events are not used by this helper.
                @Override
                public void onAdClosed(IAdObject iAdObject, boolean rewarded) {

                }

                @Override
                public void onClicked(IAdObject iAdObject) {

                }
            });

            return adLoader;
        }
        return null;
    }

    /**
     * A null listener is ignored, which keeps any listener already registered.
     */
    public static void setLoadListener(String placementId, AdLoadListener listener) {
        if(listener != null) {
            sLoadListenerMap.put(placementId, listener);
        }
    }

    /**
     * Only the pending listener is dropped; a load in progress still runs and still updates the
     * status.
     */
    public static void removeListener(String placementId) {
        sLoadListenerMap.remove(placementId);
    }

    /**
     * These overloads all pass force=false to the four-argument loadAd, so they never restart a
     * load that is in progress or already finished.
     */
    public static void loadAd(String placementId) {
        loadAd(placementId, null, false, null);
    }

    public static void loadAd(String placementId, RequestParams requestParams) {
        loadAd(placementId, requestParams, false, null);
    }

    public static void loadAd(String placementId, AdLoadListener loadListener) {
        loadAd(placementId, null, false, loadListener);
    }

    public static void loadAd(String placementId, RequestParams requestParams, AdLoadListener loadListener) {
        loadAd(placementId, requestParams, false, loadListener);

    }

    /**
     * 强制load指定广告位，不管当前是否在加载中或已加载
     *
     * @param placementId   指定的广告位
     */
    public static void forceLoadAd(String placementId) {
        // force=true skips the status check, so loadAd is called on the cached loader even while
        // it is LOADING or LOADED.
        loadAd(placementId, null, true, null);
    }

    /**
     * 直接从loader里取广告，取到后状态重置为未加载
     */
    public static IAdObject getAd(String placementId) {
        // Status after the call: an ad returned sets NO_LOAD. No ad while LOADING keeps LOADING,
        // so the pending load can still finish. No ad in any other state, for example LOADED but
        // the loader yields null, sets NO_LOAD, so the next loadAd reloads.
        AdStatUtil.logHelperAction("ad_native_show", "start", placementId);
        // The loader is null when loadAd never created one for this placement.
        IAdLoader iAdLoader = sAdLoaderMap.get(placementId);
        IAdObject iAdObject = null;
        if(iAdLoader != null) {
            iAdObject = iAdLoader.getAd();
        }
        if(iAdObject != null) {
            sAdStatusMap.put(placementId, NO_LOAD);
            AdStatUtil.logHelperAction("ad_native_show", "suc", placementId);
        } else {
            Integer adStatus = sAdStatusMap.get(placementId);
            if(adStatus != null && adStatus == LOADING) {
                AdStatUtil.logHelperAction("ad_native_show", "fail", placementId, "loading");
            } else {
                sAdStatusMap.put(placementId, NO_LOAD);
                AdStatUtil.logHelperAction("ad_native_show", "fail", placementId, "no_fill");
            }
        }
        return iAdObject;
    }

    public static boolean hasAd(String placementId) {
        // Asks the loader directly rather than sAdStatusMap, and returns false when no loader was
        // created.
        IAdLoader iAdLoader = sAdLoaderMap.get(placementId);
        if(iAdLoader != null) {
            return iAdLoader.hasAd();
        }
        return false;
    }


    /**
     * The listener is stored before the status check, so a caller that joins a load already in
     * progress is notified when it finishes.
     */
    public static void loadAd(String placementId, RequestParams requestParams, boolean force, AdLoadListener loadListener) {
        AdStatUtil.logHelperAction("ad_native_prepare", "start", placementId);
        if(loadListener != null) {
            sLoadListenerMap.put(placementId, loadListener);
        }

        Integer adStatus = sAdStatusMap.get(placementId);
        // Status null or NO_LOAD goes on to load. LOADING or LOADED returns early unless force is
        // true.
        if(!force && adStatus != null && adStatus != NO_LOAD) {
            return;//除非forceLoad,否则加载中和已加载就不处理了
        }

        IAdLoader iAdLoader = sAdLoaderMap.get(placementId);
        if(iAdLoader == null) {
            iAdLoader = createLoader(placementId);
            // With no loader, the status stays as it was and the stored listener is not called
            // here.
            if(iAdLoader == null) return;
            sAdLoaderMap.put(placementId, iAdLoader);
        }
        // LOADING is set before loadAd, so a success or error callback delivered during loadAd is
        // not overwritten by this line.
        sAdStatusMap.put(placementId, LOADING);
        iAdLoader.loadAd(requestParams);
        // Logged only when a load was actually started; the "start" entry at the top is logged for
        // every call.
        AdStatUtil.logHelperAction("ad_native_prepare", "start_load", placementId);
    }
}
