/*
 * Keeps the ad mediation placement list in memory and in preferences, and refreshes it from the
 * server. initAd stores the config and opens the "ad_sp" preferences. It then loads the cached
 * placement JSON, falling back to a bundled asset file, sorts it and asks for a server update once
 * the network is connected. A good response is sorted, saved and swapped in. A network failure
 * reports a stat and retries up to twice, a second apart. createAdLoader and havePlacement look
 * placements up by id in that list, and isConfigLoading and configRetry are shared between
 * reqConfig and its callbacks.
 */
package com.ixnobex.feature.ad.mediator.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.base.core.service.locator.ServiceLocator;
import app.library.base.common.api.ClientInfo;
import network.request.ApiServiceBuilder;
import app.core.json.JsonUtils;
import app.base.util.common.prefs.SharedPrefsProvider;

import com.ixnobex.feature.ad.mediator.GlobalConfig;
import com.ixnobex.feature.ad.mediator.entity.AdPlacement;
import com.ixnobex.feature.ad.mediator.entity.PlacementListEntity;
import com.ixnobex.feature.ad.mediator.publish.AdConfig;
import com.ixnobex.feature.ad.mediator.publish.AdError;
import com.ixnobex.feature.ad.mediator.publish.IAdLoader;
import com.ixnobex.feature.ad.mediator.publish.ISPAdManager;
import com.ixnobex.feature.ad.mediator.publish.adapter.IAdAdapterFactory;
import com.ixnobex.feature.ad.remote.config.utils.AdLog;
import com.ixnobex.feature.ad.mediator.util.AdMediatorUtil;
import com.ixnobex.feature.ad.mediator.util.AdStatUtil;
import com.ixnobex.feature.ad.mediator.util.NetworkStateHelper;
import com.ixnobex.library.base.entity.BaseRequestEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdManagerImp implements ISPAdManager {
    public static final String AD_CONFIG_KEY = "ad_config_key";
    public static final String TAG = "AdManagerImp";
    public static final String BASE_URL = "https://api.adhost.example/api/adserver/mediation/get/";
    public static final String TEST_BASE_URL = "https://api.test.adhost.example/api/adserver/mediation/get/";

    public static final String DEFAULT_CONFIG_FILE_NAME = "ad_mediation_default_config";

    /**
     * Status value in the response body that marks success; any other status is handled as a
     * response error.
     */
    public final int SUCCESS_CODE = 1;
    /**
     * Set before the request is queued and cleared in both callbacks; a reqConfig call made while
     * it is true only reports a "loading" stat and returns.
     */
    public boolean isConfigLoading = false;
    public SharedPreferences sharedPreferences;
    public AdConfig adConfig;
    public PlacementListEntity placementListEntity;
    /**
     * Consecutive network failures: the first two each schedule a retry (0 to 1, 1 to 2), the
     * third resets it to 0, so one update makes at most three attempts. It also picks the "start"
     * or "restart" stat in reqConfig.
     */
    public int configRetry = 0;

    public AdManagerImp() {
    }

    /**
     * Linear scan that returns the first non-null entry with a non-empty id equal to placementId.
     * Returns null when the list is missing or empty or nothing matches.
     */
    private AdPlacement getPlacementById(String placementId) {
        if (placementListEntity == null || placementListEntity.getAdPlacements() == null
                || placementListEntity.getAdPlacements().isEmpty()) {
            return null;
        }
        for (int i = 0; i < placementListEntity.getAdPlacements().size(); i++) {
            AdPlacement adPlacement = placementListEntity.getAdPlacements().get(i);
            if (adPlacement != null && !TextUtils.isEmpty(adPlacement.getId()) && adPlacement.getId().equals(placementId)) {
                return adPlacement;
            }
        }
        return null;
    }

    private void initPlacements(Context context) {
        // Cached JSON wins over the asset file; the asset is still read on every call, because it
        // is evaluated as the default argument.
        String json = sharedPreferences.getString(AD_CONFIG_KEY, reqConfigFromAssets(context));
        if (!TextUtils.isEmpty(json)) {
            placementListEntity = JsonUtils.fromJson(json, PlacementListEntity.class);
            sort(placementListEntity);
        }
        // Runs even when no JSON was found, so placementListEntity can stay null until the server
        // answers.
        updateConfig();
    }

    private void onFailed(AdError adError) {
        if (adError == null) {
            return;
        }
        if (placementListEntity != null) {
            AdStatUtil.uploadUpdateConfig("fail", placementListEntity.getVersioncode(), adError.getErrorCode());
        }
    }

    /**
     * A configUrl from adConfig always wins. Otherwise host true (null config or debug) keeps the
     * test URL and host false uses BASE_URL. Example: a release config with no configUrl requests
     * BASE_URL.
     */
    private void reqConfig(boolean host) {
        AdLog.i("ad-manager", "reqConfig:" + host);

        String url = TEST_BASE_URL;
        if (adConfig != null && adConfig.getConfigUrl() != null && !TextUtils.isEmpty(adConfig.getConfigUrl())) {
            url = adConfig.getConfigUrl();
        } else {
            if (!host) {
                url = BASE_URL;
            }
        }

        // The start stat is sent before the loading check, so it is reported even for a request
        // that is then skipped.
        if (placementListEntity != null) {
            AdStatUtil.uploadUpdateConfig(configRetry == 0 ? "start" : "restart", placementListEntity.getVersioncode(), 0);
        }
        if (isConfigLoading) {
            if (placementListEntity != null) {
                AdStatUtil.uploadUpdateConfig("loading", placementListEntity.getVersioncode(), 101);
            }
            return;
        }
        isConfigLoading = true;

        AdLog.i("ad-manager", "reqConfig, start load");

        // The builder always gets the same base address; the endpoint chosen above goes in as the
        // url argument, with an empty parameter map.
        new ApiServiceBuilder("https://api.test.adhost.example/").create(IAdManagerReq.class)
                .reqConfig(url, new HashMap<String, String>())
                .enqueue(new Callback<BaseRequestEntity<PlacementListEntity>>() {
                    @Override
                    public void onFailure(Call<BaseRequestEntity<PlacementListEntity>> httpCall, Throwable throwable) {
                        isConfigLoading = false;
                        AdLog.e(TAG, "init config failed:" + throwable.getMessage());
                        onFailed(new AdError(2, "network error"));
                        // Retry up to two times, one second apart
                        if (configRetry < 2) {
                            configRetry++;
                            // The retry goes back through updateConfig, so it waits for
                            // connectivity again and recomputes host from the current adConfig.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateConfig();
                                }
                            }, 1000);
                        } else {
                            // After the third failure the counter is cleared, so the next update
                            // reports "start" again and gets its own two retries.
                            configRetry = 0;
                        }
                    }

                    @Override
                    public void onResponse(Call<BaseRequestEntity<PlacementListEntity>> call, Response<BaseRequestEntity<PlacementListEntity>> response) {
                        isConfigLoading = false;
                        // Any HTTP response, even an unsuccessful one, clears the retry count;
                        // response errors are not retried.
                        configRetry = 0;
                        if (response.isSuccessful() && response.body() != null
                                && response.body().getStatus() == SUCCESS_CODE && response.body().getData() != null) {
                            PlacementListEntity temp = response.body().getData();
                            // Sorting before saving means the cached JSON is already ordered. The
                            // in-memory list is replaced only after the save is queued.
                            sort(temp);
                            AdStatUtil.uploadUpdateConfig("suc", temp.getVersioncode(), 0);

                            savePlacements(temp);
                            placementListEntity = temp;
                            AdLog.i(TAG, "init config success:" + JsonUtils.toJson(placementListEntity));
                        } else {
                            AdLog.e(TAG, "init config onResponse failed:");
                            onFailed(new AdError(4, "response error"));
                        }
                    }
                });
    }

    private String reqConfigFromAssets(Context context) {
        return AdMediatorUtil.getFromAssets(context, DEFAULT_CONFIG_FILE_NAME);
    }

    private void savePlacements(PlacementListEntity listEntity) {
        if (listEntity == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(AD_CONFIG_KEY, JsonUtils.toJson(listEntity));
        editor.apply();
    }

    /**
     * Sorts each placement's ad request list in natural order, which needs the request type to be
     * Comparable; null placements are skipped.
     */
    private void sort(PlacementListEntity placementListEntity) {
        if (placementListEntity == null) {
            return;
        }

        if (placementListEntity.getAdPlacements() == null || placementListEntity.getAdPlacements().isEmpty()) {
            return;
        }

        List<AdPlacement> adPlacements = placementListEntity.getAdPlacements();
        for (int i = 0; i < adPlacements.size(); i++) {
            AdPlacement adPlacement = adPlacements.get(i);
            if (adPlacement == null) {
                continue;
            }
            Collections.sort(adPlacement.getAdRequests());
        }
    }

    @Override
    public synchronized IAdLoader createAdLoader(Context context, String placement) {
        if (context == null || TextUtils.isEmpty(placement) || adConfig == null) {
            return null;
        }
        AdPlacement adPlacement = getPlacementById(placement);
        if (adPlacement == null) {
            return null;
        }

        IAdAdapterFactory adapterFactory = adConfig.getAdAdapterFactory();
        String versioncode = placementListEntity.getVersioncode();
        if (adPlacement.getParallelCount() > 1) {
            return new AdLoaderParallel(adPlacement, adapterFactory, versioncode);
        }
        return new AdLoader(context, adPlacement.clone(), adapterFactory, versioncode);
    }

    /**
     * Returns "0" before any placement list has been loaded from cache or server.
     */
    public String getConfigVersioncode() {
        if (placementListEntity == null) {
            return "0";
        }
        return placementListEntity.getVersioncode();
    }

    @Override
    public boolean havePlacement(String placementId) {
        // False for an empty id, before initAd has set adConfig, or when the id is not in the
        // loaded list.
        return !(TextUtils.isEmpty(placementId) || adConfig == null) && getPlacementById(placementId) != null;
    }

    @Override
    public void initAd(AdConfig config) {
        this.adConfig = config;
        GlobalConfig.init(config);
        Context context = ServiceLocator.get(ClientInfo.class).getContext();
        sharedPreferences = SharedPrefsProvider.getPreferences(context, "ad_sp");
        initPlacements(context);
    }

    /**
     * Public refresh entry point; the request is deferred until NetworkStateHelper reports a
     * connection, and it runs on whatever thread that callback uses.
     */
    public void updateConfig() {
        AdLog.i("ad-manager", "update-config");
        Context context = ServiceLocator.get(ClientInfo.class).getContext();
        NetworkStateHelper.whenNetworkConnected(context, new Runnable() {
            @Override
            public void run() {
                AdLog.i("ad-manager", "onNetworkConnected");
                boolean host = adConfig == null || adConfig.isDebug();
                reqConfig(host);
            }
        });
    }
}
